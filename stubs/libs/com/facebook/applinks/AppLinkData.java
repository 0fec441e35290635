/*
 * Stand-in for the Facebook SDK's AppLinkData (not served by Maven Central): there is no server
 * to hold a deferred app link, so fetchDeferredAppLinkData reports "no link" by calling the
 * handler with null, at once and on the calling thread.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri mTargetUri;

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }
}
