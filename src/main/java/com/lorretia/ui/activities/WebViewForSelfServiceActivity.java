/*
 * Shows a web page inside the app. The URL and an optional toolbar title come from the launching
 * Intent's "url" and "title" extras. onCreate sets up the toolbar and calls startWebView, which
 * shows a blocking progress dialog and then configures and loads the WebView on the UI thread. The
 * WebViewClient dismisses that dialog when a page finishes or when a load or certificate error
 * occurs; on an error it shows an alert whose button closes the screen. The toolbar's up arrow and
 * the back key both leave through startOrdersActivity, which opens the orders screen and finishes
 * this one.
 */
package com.lorretia.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretia.activity.R;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.LogUtil;

public class WebViewForSelfServiceActivity extends AppCompatActivity {

    /**
     * Created anew by each handleProgressDialog call and dismissed from the WebViewClient
     * callbacks; it stays null if creating the dialog throws before assignment.
     */
    private ProgressDialog progressDialog;
    private WebView mWebView;
    /**
     * Read once from the "url" extra in onCreate and passed to loadUrl unchanged, so an absent
     * extra reaches loadUrl as null.
     */
    private String mWebViewUrl;
    /**
     * Used by the network error dialog, so its positive button only closes this screen.
     */
    View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_service_webview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An absent or empty title leaves the toolbar title as it was.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        // setSupportActionBar must run first, because getSupportActionBar returns this toolbar
        // only after that call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow goes to the orders screen instead of doing default up navigation, which
        // matches onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startOrdersActivity();
            }
        });

        mWebView = (WebView) findViewById(R.id.self_service_web_view);
        // Must be read before startWebView, because the runnable posted there loads this value.
        mWebViewUrl = getIntent().getStringExtra("url");
        startWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void startWebView() {

        // The dialog is shown before any settings are applied so it covers the whole load; only
        // the client callbacks dismiss it later.
        handleProgressDialog();

        // Called from onCreate, which is already on the UI thread, so runOnUiThread runs the
        // runnable at once rather than queueing it.
        runOnUiThread(new Runnable() {

            @Override public void run() {

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                // setMixedContentMode exists only from API 21, hence this version check alongside
                // @TargetApi.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                // Passing true also clears files cached on disk, so every visit fetches the page
                // resources again.
                mWebView.clearCache(true);

                // Keeps the WebView's default agent and appends the app's user_agent string after
                // one space, giving "<default> <app string>".
                StringBuilder sb = new StringBuilder();
                sb.append(mWebView.getSettings().getUserAgentString());
                sb.append(" ");
                sb.append(getResources().getString(R.string.user_agent));
                mWebView.getSettings().setUserAgentString(sb.toString());

                // Both clients are attached before loadUrl so the first page's callbacks reach
                // them.
                setWebChromeClient(mWebView);
                setWebViewClient(mWebView);

                mWebView.loadUrl(mWebViewUrl);
            }
        });
    }

    private void setWebChromeClient(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {

            // Logs each console message's text under the tag "APP_TAG1" and returns true to mark
            // it handled.
            @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.getInstance().logD("APP_TAG1", consoleMessage.message());
                return true;
            }
        });
    }

    private void setWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported through this callback, whatever its code, hides the spinner
                // and shows the network error dialog.
                showNetworkError();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // cancel() stops the load instead of proceeding past the certificate error; the
                // alert below then closes the screen.
                handler.cancel();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final CustomAlertDialog alertDialog = new CustomAlertDialog(WebViewForSelfServiceActivity.this);
                alertDialog.setDialogMessage(getResources().getString(R.string.notification_error_ssl_cert_invalid));
                // The alert cannot be cancelled, so the only way out is OK, which dismisses it and
                // finishes the activity.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButtonText("OK");
                alertDialog.setPositiveButtonListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                });
                alertDialog.showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses only if the dialog is still showing, since an error callback may
                // already have closed it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    @Override protected void onDestroy() {
        // The null check covers an activity destroyed before onCreate assigned the view.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void showNetworkError() {
        // The spinner is closed first so the error dialog is not hidden behind it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setErrorMessage();
    }

    private void setErrorMessage() {
        // Fixed English message and title; the positive button finishes the activity through
        // positiveListener.
        final CustomAlertDialog dialogBox = new CustomAlertDialog(this, "Sorry Internet Connection is not available.");
        dialogBox.setTitle("Network Error!");
        dialogBox.setPositiveButtonListener(positiveListener);
        dialogBox.showDialog();
    }

    private void handleProgressDialog() {
        // Any exception from building or showing the dialog is printed and swallowed, so
        // startWebView still goes on to load the page.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing request...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Neither back nor an outside touch can close the spinner; only the WebViewClient
            // callbacks dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startOrdersActivity() {
        Intent intent = new Intent(WebViewForSelfServiceActivity.this, OrdersActivity.class);
        // NO_ANIMATION suppresses the transition, and finish() removes this screen so back from
        // the orders screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
    /**
     * Back always leaves for the orders screen; it does not step back through the WebView's page
     * history.
     */
    @Override public void onBackPressed() {
        startOrdersActivity();
    }
}
