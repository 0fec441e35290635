package com.lorretia.ui.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorretia.activity.R;
import com.lorretia.checkout.CustomWebViewClient;

import java.util.Map;

/**
 * A web page in a WebView under a Toolbar whose Up arrow closes the screen; Back walks the page
 * history first, then leaves. GoldActivity and SaveCardsActivity show their pages through it.
 */
public abstract class WebPageActivity extends AppCompatActivity {

    private WebView mWebView;

    /**
     * Shows the page under the titled toolbar, loaded with the given request headers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void showWebPage(int titleId, String url, Map<String, String> headers) {
        setContentView(R.layout.web_page_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(titleId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_page_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient(findViewById(R.id.web_page_progress)));
        mWebView.loadUrl(url, headers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
