/*
 * Loads the stream URL as a page in a JavaScript-enabled WebView in place of the VideoView. When
 * the page hands back a download or fails to load, the WebView is hidden and a play button appears
 * that sends the URL to an external app through a VIEW intent, with a typeless intent as the last
 * resort. prepare() must run before play(), since it looks up the views and attaches the client
 * and the download listener. pause, resume and release map onto WebView.onPause, onResume and
 * stopLoading, and do nothing below Honeycomb.
 */
package com.lorretia.tv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lorretia.activity.R;
import com.lorretia.storage.filesystem.PreferencesProvider;

public class WebViewPlayer extends TvPlayer {

    private WebView mWebView;
    private Button mPlayButton;
    private ProgressBar mProgressBar;

    /**
     * Rotation needs no handling here, so the override is empty.
     */
    @Override
    void handleConfigurationChanged(Configuration configuration) {

    }

    public WebViewPlayer(Activity mActivity, View mParentView, TvFragment mTvFragment) {
        super(mActivity, mParentView, mTvFragment);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    void prepare() {
        mWebView = (WebView) mParentView.findViewById(R.id.wv_tv);
        mPlayButton = (Button) mParentView.findViewById(R.id.button_tv_fallback_play);
        mProgressBar = (ProgressBar) mParentView.findViewById(R.id.pb_tv_progress);

        // hide the video view & show the webView
        mParentView.findViewById(R.id.ll_video_view_container).setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // The fallback button stays hidden until fallbackToDevicePlayer shows it.
        mPlayButton.setVisibility(View.GONE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        setupDevicePlayerFallback();
        mWebView.setWebViewClient(mCustomWebViewClient);
        makeButtonFlash();
    }

    private void setupDevicePlayerFallback() {
        // A download request means the WebView got a file rather than a page, so the MIME type it
        // reports is passed on to the external player.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // hide the webview & show the play button that opens the device player
                fallbackToDevicePlayer(mimetype);
            }
        });
    }

    /**
     * Created with the object and attached in prepare(); it shows the spinner around each page
     * load.
     */
    WebViewClient mCustomWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            //once we load the webpage, we have to resume the webview, since
            //resume has not been called at this point
            resume();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // the webview could not load the stream, so fall back to the device default player
            fallbackToDevicePlayer("video/*");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    void play(String url) throws UnsupportedPlayerException {
        // mUrl is kept so the fallback intents can reuse it.
        mUrl = url;
        mWebView.loadUrl(mUrl);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    void resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    void release() {
        // Release only pauses the page and stops loading; the WebView itself stays in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
            mWebView.stopLoading();
        }
    }

    /**
     * The listener set here replaces the one from makeButtonFlash, so after a fallback a tap
     * launches the player instead of only stopping the flash.
     */
    private void fallbackToDevicePlayer(final String mimeType) {
        mWebView.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDefaultPlayer(mimeType);
            }
        });
    }

    private void startDefaultPlayer(String mimeType) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(Uri.parse(mUrl), mimeType);
        try {
            mActivity.startActivity(videoIntent);
        } catch (ActivityNotFoundException e) {
            startVideoInBrowser();
        }
    }

    /**
     * No type is set, so any app registered for the URL's scheme can handle it.
     */
    private void startVideoInBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(mUrl));
        mActivity.startActivity(browserIntent);
    }

    /**
     * Runs only when the stored preference asks for it. Each pass lasts 800 ms and repeats 4 times
     * after the first, so the five passes take 4 seconds, alternating between full and 40%
     * opacity.
     */
    private void makeButtonFlash() {
        boolean shouldMakeTvButtonFlash = new PreferencesProvider(mActivity).shouldMakeTvButtonFlash();
        if (shouldMakeTvButtonFlash) {
            Animation flashingPlayButtonAnimation = new AlphaAnimation(1.0f, 0.4f);
            flashingPlayButtonAnimation.setDuration(800);
            flashingPlayButtonAnimation.setInterpolator(new LinearInterpolator()); //do not alter animation rate
            flashingPlayButtonAnimation.setRepeatCount(4); //4 repetitions
            flashingPlayButtonAnimation.setRepeatMode(Animation.REVERSE); //Reverse animation at the end so the button will fade back in
            mPlayButton.startAnimation(flashingPlayButtonAnimation);
            //stop play button flashing on click
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //user has touched, stop animation
                    v.clearAnimation();
                }
            });
        }
    }
}
