package com.lorretia.checkout;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages in the WebView and shows the given progress view while a page loads, hiding it when
 * the page finishes or fails.
 */
public class CustomWebViewClient extends WebViewClient {

    private final View mProgressView;

    /**
     * @param progressView the view shown while a page loads; may be null.
     */
    public CustomWebViewClient(View progressView) {
        mProgressView = progressView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        setProgressVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setProgressVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        setProgressVisibility(View.GONE);
    }

    private void setProgressVisibility(int visibility) {
        if (mProgressView != null) {
            mProgressView.setVisibility(visibility);
        }
    }
}
