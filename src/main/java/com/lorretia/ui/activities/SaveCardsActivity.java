package com.lorretia.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorretia.activity.R;
import com.lorretia.checkout.CustomWebViewClient;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.controllers.StartupController;

/**
 * Shows the manage-saved-cards page, whose URL comes with the startup data, in a WebView under a
 * Toolbar. The page is loaded with the application headers, as the checkout pages are. Without a
 * URL it opens the error screen and closes.
 */
public class SaveCardsActivity extends AppCompatActivity {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String savedCardsUrl = new StartupController().getSavedCardsUrl();
        if (TextUtils.isEmpty(savedCardsUrl)) {
            ErrorActivity.startErrorActivity(this, getString(R.string.save_cards_unavailable));
            finish();
            return;
        }
        setContentView(R.layout.web_page_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.save_cards_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_page_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient(findViewById(R.id.web_page_progress)));
        mWebView.loadUrl(savedCardsUrl, StartupFeature.getInstance().getApplicationHeaders());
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
