/*
 * Robolectric tests that run the app through AppRunner against a backend whose app versions and
 * product data the tests control. Each test begins in a fresh process and launches through
 * launch(), which runs StartupActivity, waits for the startup data and then starts HomeActivity
 * with the intent StartupActivity recorded. The tests then read the dialogs Robolectric recorded
 * to check three things: which help overlays appear on the first visit, how the update offer and
 * the update block behave, and the error screen for an unknown product. The backend is shared by
 * every test of the class, so currentVersion() resets its versions after each test.
 */
package com.lorretia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.SearchBrowseActivity;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.HelpDialog;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The help overlays of a first visit, the app-version check of a start and the error screen
 *.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstVisitAndUpdateTest {

    /**
     * Holds the time of the last startup-data fetch; launch() waits for this value to change,
     * which is how it knows the fetch finished.
     */
    private static final String LAST_UPDATE_TIME_KEY = "last_update_time_key";
    /**
     * The store page that every update button in these tests must start.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.lorretia.activity";

    @BeforeClass
    public static void startBackend() {
        // Called once before any test; the tests and currentVersion() reach the backend through
        // the same AppRunner.backend() call.
        AppRunner.backend();
    }

    @Before
    public void freshProcess() {
        AppRunner.freshProcess();
    }

    @After
    public void currentVersion() {
        // Sets the latest and the lowest supported version back to equal values, so a version set
        // by the update test cannot put an update dialog in front of the next test's launch.
        AppRunner.backend().setAppVersions("1.0", "1.0");
    }

    @Test
    public void homeSearchAndProductPageShowTheirHelpOnTheFirstVisitOnly() {
        // A new install: no overlay has been seen yet.
        for (String screen : new String[]{"home_screen_help", "search_screen_help", "pdp_screen_help"}) {
            // Deleting the three keys marks every overlay as unseen, so each of the three screens
            // must show its overlay once.
            HS18Application.getKeyValueTable().delete(screen);
        }
        HomeActivity home = launch();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(home) instanceof HomeFragment);
        // helpDialogs() counts every HelpDialog shown since launch() reset ShadowDialog, closed
        // ones included, so the count grows 1, 2, 3 as each new screen adds its overlay and stays
        // the same when a screen is visited again.
        assertEquals(1, helpDialogs().size());
        HelpDialog help = helpDialogs().get(0);
        assertTrue(help.isShowing());
        ImageView image = help.findViewById(R.id.help_background_imageView);
        // A single ACTION_DOWN at (10, 10) on the background image is enough to close the overlay;
        // no ACTION_UP follows.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse("a touch closes the overlay", help.isShowing());
        // A second home start adds no dialog, because the seen state of the home overlay outlasts
        // the activity.
        AppRunner.startHome();
        assertEquals(1, helpDialogs().size());

        AppRunner.start(SearchBrowseActivity.class, new Intent(home, SearchBrowseActivity.class));
        assertEquals(2, helpDialogs().size());
        // helpImage() reads the resource the background was created from, which tells the search
        // overlay apart from the product-page overlay.
        assertEquals(R.drawable.help_browse_search, helpImage(helpDialogs().get(1)));
        AppRunner.start(SearchBrowseActivity.class, new Intent(home, SearchBrowseActivity.class));
        assertEquals(2, helpDialogs().size());

        openProduct(home, "1001", "Nova X5 Smartphone 64 GB");
        assertEquals(3, helpDialogs().size());
        assertEquals(R.drawable.help_pdp, helpImage(helpDialogs().get(2)));
        openProduct(home, "1002", "Zeta Neo 4G Mobile 32 GB");
        assertEquals(3, helpDialogs().size());
    }

    @Test
    public void anOldVersionIsOfferedTheUpdateAndAnUnsupportedOneGetsNoFurther() {
        // A newer version is out: the start offers it before the feed, and "Later" puts it off.
        AppRunner.backend().setAppVersions("1.1", "1.0");
        HomeActivity offered = launch();
        CustomAlertDialog offer = versionDialog();
        assertTrue(AppRunner.visibleTexts(offer.getWindow().getDecorView()).containsAll(List.of(
                "A new version of the app is available with faster checkout.", "Update", "Later")));
        // No fragment is shown while the offer is unanswered; the feed waits behind the dialog.
        assertNull(AppRunner.topFragment(offered));
        // In this dialog the negative button starts the store page and leaves the dialog up, and
        // the positive button closes it, so the store intent must be checked before the close.
        AppRunner.click(offer.findViewById(R.id.negativeActionButton));
        assertEquals(STORE_URL, AppRunner.nextStartedActivity("the store page").getDataString());
        assertTrue(offer.isShowing());
        AppRunner.click(offer.findViewById(R.id.positiveActionButton));
        assertFalse(offer.isShowing());
        AppRunner.waitFor("the home feed after later", () -> AppRunner.topFragment(offered) instanceof HomeFragment);

        // Put off, it does not come back at the next start of the day.
        HomeActivity next = launch();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(next) instanceof HomeFragment);
        // launch() reset the shown dialogs, so this checks only the dialogs of the second start.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomAlertDialog));

        // Once the version is no longer supported, every start stops at the update.
        AppRunner.backend().setAppVersions("1.2", "1.1");
        // Two starts in a row show that the block comes back on every start, unlike the offer that
        // was put off.
        for (int start = 0; start < 2; start++) {
            HomeActivity blocked = launch();
            CustomAlertDialog block = versionDialog();
            List<String> texts = AppRunner.visibleTexts(block.getWindow().getDecorView());
            assertTrue(texts.contains("This version of the app is no longer supported. Please update to continue."));
            assertFalse(texts.contains("Later"));
            // The back key must not close the block.
            block.onBackPressed();
            assertTrue("back does not close it", block.isShowing());
            // In the block, the positive button is the one that starts the store page, and the
            // dialog stays up afterwards.
            AppRunner.click(block.findViewById(R.id.positiveActionButton));
            assertEquals(STORE_URL, AppRunner.nextStartedActivity("the store page").getDataString());
            assertTrue(block.isShowing());
            // The home data is never fetched while the block is up.
            assertFalse(blocked.getHomeDataFlags().isDataFetched());
            assertNull(AppRunner.topFragment(blocked));
        }
    }

    @Test
    public void aProductTheServerDoesNotKnowOpensTheErrorScreen() {
        HomeActivity home = launch();
        Intent product = new Intent(home, HomeActivity.class);
        product.putExtra("home_start_view_name", "product_detail");
        product.putExtra("product_detail", true);
        // The backend knows no product 9999, so HomeActivity answers the intent by starting
        // ErrorActivity.
        product.putExtra("productId", "9999");
        AppRunner.newIntent(home, product);
        // Robolectric records the started intent instead of running it, so the test checks the
        // target here and then starts ErrorActivity itself.
        Intent error = AppRunner.nextStartedActivity("the error screen");
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

        ErrorActivity screen = AppRunner.start(ErrorActivity.class, error);
        assertEquals("Sorry, this product is not available.",
                ((TextView) screen.findViewById(R.id.error_message_text)).getText().toString());
        AppRunner.click(screen.findViewById(R.id.error_back_button));
        // The back button only finishes the error screen.
        assertTrue(screen.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A new run of the program from the launcher: the start screen fetches the startup data, then
     * the home screen it opens checks the version.
     */
    private static HomeActivity launch() {
        // Clears the recorded dialogs so that versionDialog() and helpDialogs() see only dialogs
        // from this launch onward.
        ShadowDialog.reset();
        HS18Application.sSessionDepth = 0;
        // The fetch time is read before the start so that the wait below can tell when a new value
        // has been written.
        String fetched = HS18Application.getKeyValueTable().get(LAST_UPDATE_TIME_KEY);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // StartupActivity only records its intent for the home screen; HomeActivity is started by
        // hand once the startup data is in.
        AppRunner.start(StartupActivity.class, launcher);
        Intent home = AppRunner.nextStartedActivity("the home screen");
        AppRunner.waitFor("the startup data", () -> !fetched.equals(HS18Application.getKeyValueTable().get(LAST_UPDATE_TIME_KEY)));
        return AppRunner.start(HomeActivity.class, home);
    }

    private static CustomAlertDialog versionDialog() {
        // Exactly one CustomAlertDialog may be showing; the assertion fails if there is none or
        // more than one.
        List<Dialog> alerts = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CustomAlertDialog && d.isShowing()).collect(Collectors.toList());
        assertEquals(1, alerts.size());
        return (CustomAlertDialog) alerts.get(0);
    }

    private static List<HelpDialog> helpDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HelpDialog)
                .map(d -> (HelpDialog) d).collect(Collectors.toList());
    }

    private static int helpImage(HelpDialog help) {
        View image = help.findViewById(R.id.help_background_imageView);
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    private static void openProduct(HomeActivity home, String id, String title) {
        // The product page is requested with the same extras the app uses for HomeActivity,
        // delivered as a new intent to the running instance; the wait ends only when the product
        // fragment shows the expected title.
        Intent product = new Intent(home, HomeActivity.class);
        product.putExtra("home_start_view_name", "product_detail");
        product.putExtra("product_detail", true);
        product.putExtra("productId", id);
        AppRunner.newIntent(home, product);
        AppRunner.waitFor("the product page of " + id, () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && AppRunner.visibleTexts(home.findViewById(R.id.home_activity_container)).contains(title));
    }
}
