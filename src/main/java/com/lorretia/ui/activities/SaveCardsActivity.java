package com.lorretia.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorretia.activity.R;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.controllers.StartupController;

/**
 * Shows the manage-saved-cards page, whose URL comes with the startup data. The page is loaded
 * with the application headers, as the checkout pages are. Without a URL it opens the error
 * screen and closes.
 */
public class SaveCardsActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String savedCardsUrl = new StartupController().getSavedCardsUrl();
        if (TextUtils.isEmpty(savedCardsUrl)) {
            ErrorActivity.startErrorActivity(this, getString(R.string.save_cards_unavailable));
            finish();
            return;
        }
        showWebPage(R.string.save_cards_activity_title, savedCardsUrl,
                StartupFeature.getInstance().getApplicationHeaders());
    }
}
