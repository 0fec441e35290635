/*
 * Base type for the live TV players. getInstance picks WebViewPlayer on the BRAND_BYPASSED brand
 * at or below JELLY_BEAN_MR1, and VideoViewPlayer everywhere else. Subclasses implement prepare,
 * play, resume, pause, configuration handling and release. TvHandler calls prepare and then play.
 */
package com.lorretia.tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

public abstract class TvPlayer {

    private static final String BRAND_BYPASSED = "micromax";
    private static final int VERSION_BYPASSED = Build.VERSION_CODES.JELLY_BEAN_MR1;

    protected Activity mActivity;
    protected View mParentView;
    protected String mUrl;
    protected TvFragment mTvFragment;

    public TvPlayer(Activity activity, View parentView, TvFragment fragment) {
        mActivity = activity;
        mParentView = parentView;
        mTvFragment = fragment;
    }

    public static TvPlayer getInstance(Activity activity, View parentView,
                                       TvFragment fragment) {
        if (shouldUseWebView()) {
            return new WebViewPlayer(activity, parentView, fragment);
        } else {
            return new VideoViewPlayer(activity, parentView, fragment);
        }
    }

    private static boolean shouldUseWebView() {
        int currentVersion = Build.VERSION.SDK_INT;
        // The brand is compared ignoring case, and the version must be at most API 17. For
        // example, that brand on API 16 gets a WebViewPlayer, while on API 18 it gets a
        // VideoViewPlayer. Any other brand always gets a VideoViewPlayer.
        return BRAND_BYPASSED.equalsIgnoreCase(Build.BRAND) && VERSION_BYPASSED >= currentVersion;
    }

    abstract void prepare();

    /**
     * May throw UnsupportedPlayerException; TvHandler.setup catches it and prints the stack trace.
     */
    abstract void play(String url) throws UnsupportedPlayerException;

    abstract void resume() throws UnsupportedPlayerException;

    abstract void pause();

    abstract void handleConfigurationChanged(Configuration newConfig);

    abstract void release();

    /**
     * Non-static inner class, so each instance is tied to an enclosing TvPlayer. Its message is
     * the same fixed text whatever the cause.
     */
    class UnsupportedPlayerException extends Exception {

        private static final long serialVersionUID = 1978009441960016834L;

        @Override
        public String getMessage() {
            return "The player is not supported. Try alternative player.";
        }
    }
}
