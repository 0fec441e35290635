/*
 * Drives the app's start-up path under Robolectric against the backend that AppRunner brings up
 * once for the class. Robolectric records each activity start instead of running it. Each step
 * therefore takes the recorded intent with AppRunner.nextStartedActivity and starts the next
 * screen by hand with that intent. The launcher test follows StartupActivity to HomeActivity and
 * polls until the server's promotions show. The other test builds HomeActivity intents whose
 * extras name a product page or the cart.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.cart.CartFragment;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: the launcher reaches the home screen filled from the server, and start
 * intents open what they name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Runs once before any test, so the backend is up when the first screen asks the server for
     * data; its return value is not used here.
     */
    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Test
    public void launcherReachesTheHomeFeedOfTheServersPromotions() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent of a launcher icon tap, so
        // StartupActivity takes its normal start path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppRunner.start(StartupActivity.class, launcher);
        // StartupActivity only records the start of its next screen; the intent is taken from the
        // application's queue of started activities.
        Intent home = AppRunner.nextStartedActivity("the home screen");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The queue must now be empty, so a second, duplicate start of the home screen fails here.
        assertNull("the home screen started once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The exact intent that StartupActivity built is used, so any extras it put there reach
        // HomeActivity.
        HomeActivity activity = AppRunner.start(HomeActivity.class, home);
        // The feed arrives from the server after start, so waitFor polls until HomeFragment is on
        // top and its container shows the promotion heading.
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(activity) instanceof HomeFragment
                && AppRunner.visibleTexts(activity.findViewById(R.id.home_activity_container)).contains("Deal of the Day"));
        // Checks the parsed data behind the view as well as the rendered text.
        assertTrue(activity.getHomeDataFlags().getHomeItems().getPromotions().size() > 0);

        // Later launches skip the first-launch deferred-link check and go straight home.
        AppRunner.start(StartupActivity.class, launcher);
        assertEquals(HomeActivity.class.getName(),
                AppRunner.nextStartedActivity("the home screen again").getComponent().getClassName());
    }

    @Test
    public void startIntentsOpenTheProductPageAndTheCart() {
        // home_start_view_name picks the first screen and productId picks the product; the server
        // is expected to return product 1001 as the phone named in the wait below.
        Intent productIntent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        productIntent.putExtra("home_start_view_name", "product_detail");
        productIntent.putExtra("product_detail", true);
        productIntent.putExtra("productId", "1001");
        HomeActivity activity = AppRunner.start(HomeActivity.class, productIntent);
        // The page counts as open only when ProductDetailFragment is on top and the fetched
        // product title is visible.
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment
                && AppRunner.visibleTexts(activity.findViewById(R.id.home_activity_container))
                .contains("Nova X5 Smartphone 64 GB"));

        Intent cartIntent = new Intent(activity, HomeActivity.class);
        cartIntent.putExtra("home_start_view_name", "cart_view");
        // The cart is opened on the running activity through a new intent instead of a second
        // launch, with the same home_start_view_name key.
        AppRunner.newIntent(activity, cartIntent);
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(activity) instanceof CartFragment);
    }
}
