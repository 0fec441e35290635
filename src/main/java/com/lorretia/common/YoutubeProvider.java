package com.lorretia.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.utils.LogUtil;

/**
 * Plays a product video: hands the video's watch page to the device's video player, which reports
 * back to FragmentsActivityWithToolBar.onActivityResult. The video is given by its id, as the thumbnail
 * URLs use it.
 */
public class YoutubeProvider {
    private static final String LOG_TAG = "YOUTUBE_PROVIDER";
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    /**
     * @param videoId the video's id, or a full URL
     * @param source what the video belongs to, for the log only
     */
    public static void startVideo(Activity activity, String videoId, String source) {
        String url = videoId.startsWith("http") ? videoId : WATCH_URL + videoId;
        LogUtil.getInstance().logD(LOG_TAG, "Playing " + url + " for " + source);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivityForResult(intent, FragmentsActivityWithToolBar.REQ_START_STANDALONE_PLAYER);
        } catch (ActivityNotFoundException e) {
            onActivityResultError(activity, intent);
        }
    }

    public static void onActivityResultError(Activity activity, Intent data) {
        Toast.makeText(activity, "The video could not be played", Toast.LENGTH_SHORT).show();
    }

    public static void onActivityResultOk() {
        LogUtil.getInstance().logD(LOG_TAG, "Video finished");
    }
}
