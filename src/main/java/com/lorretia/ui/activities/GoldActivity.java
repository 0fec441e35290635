package com.lorretia.ui.activities;

import android.os.Bundle;

import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;

import java.util.Collections;

/**
 * Shows the gold (loyalty) membership page. No caller passes extras and the startup data names no
 * page, so it loads the "gold" page under the domain base URL.
 */
public class GoldActivity extends WebPageActivity {

    private static final String GOLD_PAGE_PATH = "gold";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWebPage(R.string.gold_activity_title, getGoldPageUrl(), Collections.<String, String>emptyMap());
    }

    private String getGoldPageUrl() {
        // The domain base URL ends with "/".
        return AppConfig.getCurrentConfiguration().getDomainBaseUrl() + GOLD_PAGE_PATH;
    }
}
