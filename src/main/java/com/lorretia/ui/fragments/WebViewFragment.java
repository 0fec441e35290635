/*
 * Loads one page, named in the fragment arguments, into a WebView with JavaScript and DOM storage
 * on, and lets a nested client decide whether each navigation goes ahead. onCreate reads the
 * arguments before onCreateView loads the page, and onDestroyView releases the WebView.
 */
package com.lorretia.ui.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lorretia.activity.R;
import com.lorretia.checkout.CustomWebViewClient;

/**
 * Shows a static promotion page. Arguments: "url", the page, and "isLinkClickable": when it is
 * false, links on the page do nothing and the page stays (server redirects of the page itself
 * still load).
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_IS_LINK_CLICKABLE = "isLinkClickable";
    private WebView mWebView;
    private String mUrl;
    private boolean mIsLinkClickable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(ARG_URL);
            // A missing flag, or missing arguments, leave this false, so links are blocked by
            // default.
            mIsLinkClickable = args.getBoolean(ARG_IS_LINK_CLICKABLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_view_fragment, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.web_view_fragment_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new PromotionWebViewClient(rootView.findViewById(R.id.web_view_fragment_progress)));
        // Without a url the view shows an empty page.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Destroying the WebView and clearing the field releases it when the view goes, while
            // the fragment itself may live on.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Blocks navigation away from the page unless links are clickable.
     */
    private class PromotionWebViewClient extends CustomWebViewClient {

        PromotionWebViewClient(View progressView) {
            super(progressView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the load, so the current page stays.
            return !mIsLinkClickable;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A redirect of the page itself is let through even when links are off, so it still
            // loads; everything else follows the flag as in the other overload.
            return !mIsLinkClickable && !request.isRedirect();
        }
    }
}
