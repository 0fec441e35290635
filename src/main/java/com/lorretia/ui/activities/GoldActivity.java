package com.lorretia.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;
import com.lorretia.checkout.CustomWebViewClient;

/**
 * Shows the gold (loyalty) membership page in a WebView under a Toolbar. No caller passes extras
 * and the startup data names no page, so it loads the "gold" page under the domain base URL.
 */
public class GoldActivity extends AppCompatActivity {

    private static final String GOLD_PAGE_PATH = "gold";
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gold_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_page_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient(findViewById(R.id.web_page_progress)));
        mWebView.loadUrl(getGoldPageUrl());
    }

    private String getGoldPageUrl() {
        // The domain base URL ends with "/".
        return AppConfig.getCurrentConfiguration().getDomainBaseUrl() + GOLD_PAGE_PATH;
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
        // Back walks the page history first, then leaves.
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
