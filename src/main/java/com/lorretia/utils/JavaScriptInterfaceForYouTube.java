/*
 * Exposes one method to WebView JavaScript that starts a video by id through YoutubeProvider,
 * using the activity passed at construction and an empty third argument.
 */
package com.lorretia.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lorretia.common.YoutubeProvider;

public class JavaScriptInterfaceForYouTube {

    private Activity mActivity;

    public JavaScriptInterfaceForYouTube(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void playYTVideo(String id) {
        YoutubeProvider.startVideo(mActivity, id, "");
    }
}
