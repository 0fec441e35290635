/*
 * Checks that a home screen started with no network shows the network error text in its error
 * view. The backend is set up once for the class. The test then switches the connection off,
 * starts HomeActivity, waits for the error view to turn visible and compares its text with the
 * network_error string.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A first start without network: nothing is cached, so the home screen says the network is
 * missing instead of showing a feed.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Test
    public void startingOfflineShowsTheNetworkError() {
        // The app is offline before start(), so the activity's first load is the one expected to
        // fail.
        AppRunner.setOnline(false);

        HomeActivity activity = AppRunner.start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        TextView error = (TextView) activity.findViewById(R.id.error_alert_view);
        // The text is read only once the view is visible, so an early read before the failed load
        // is handled cannot pass or fail by chance.
        AppRunner.waitFor("the network error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_error), error.getText().toString());
    }

}
