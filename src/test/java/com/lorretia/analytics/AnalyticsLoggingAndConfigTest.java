/*
 * Drives the app under Robolectric and checks what it reports: the screen name, previous screen
 * and user type held in GtmTracking's bundle, events posted to a subscriber registered with
 * EventPublisher, exception reports kept in the key-value table while offline and sent with the
 * next report once online, and a stored configuration type that AppConfig only looks at on a
 * reload. The backend is started once for the class, and every test begins from a fresh app
 * process.
 */
package com.lorretia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;
import com.lorretia.application.ConfigTypes;
import com.lorretia.application.HS18Application;
import com.lorretia.application.IConfiguration;
import com.lorretia.application.ProductionConfig;
import com.lorretia.ui.activities.AboutActivity;
import com.lorretia.ui.activities.CustomerSupportActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens report to the analytics pipelines, the exception reports that reach the
 * server, and the stored configuration type.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggingAndConfigTest {
    /**
     * Fixed account known to the backend; the sign-in in the first test uses it.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        // Called only so the backend is running before any test; tests fetch it again where they
        // need it.
        AppRunner.backend();
    }

    @Before
    public void freshProcess() {
        AppRunner.freshProcess();
    }

    @Test
    public void screensAndSignInFeedTheScreenTrackerAndTheEventSubscribers() {
        List<Event> events = new ArrayList<>();
        // Only postEvent records anything, in posting order, so index 0 is the first event after
        // registration; the other callbacks are left empty.
        EventPublisher.getInstance().register(new Subscriber() {
            @Override
            public void setRegistrationId(Context context, String registrationId) {
            }

            @Override
            public void postEvent(Event event) {
                events.add(event);
            }

            @Override
            public void trackCampaign(Context context, Intent intent) {
            }
        });
        HomeActivity home = AppRunner.startHome();
        assertEquals("Home", GtmTracking.getInstance().getBundle().getString("Screen_Name"));

        // Delivered to the running home screen as a new intent; the extras ask it to open the
        // product detail view for product 1001.
        Intent product = new Intent(home, HomeActivity.class);
        product.putExtra("home_start_view_name", "product_detail");
        product.putExtra("product_detail", true);
        product.putExtra("productId", "1001");
        AppRunner.newIntent(home, product);
        // Waits for both conditions because the product-viewed event can arrive after the fragment
        // is already on top.
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && !events.isEmpty());
        Bundle screen = GtmTracking.getInstance().getBundle();
        assertEquals("Pdp", screen.getString("Screen_Name"));
        // The bundle keeps the screen shown before the product page, and the user is still a guest
        // because no sign-in has happened.
        assertEquals("Home", screen.getString("Previous_Screen"));
        assertEquals("guest", screen.getString("User_Type"));
        Event viewed = events.get(0);
        assertEquals(AnalyticsConstants.Events.PRODUCT_VIEWED, viewed.getName());
        assertEquals("1001", viewed.getProperties().get(AnalyticsConstants.Properties.PRODUCT_ID));

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening without animation and draining the main looper lets the drawer settle before its
        // sign-in item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.click(home.findViewById(R.id.navigation_drawer).findViewById(R.id.signin_item));
        // The click only requests an activity; the test starts LoginActivity itself from the
        // intent the click launched.
        LoginActivity login = AppRunner.start(LoginActivity.class, AppRunner.nextStartedActivity("the sign-in"));
        assertEquals("Login", GtmTracking.getInstance().getBundle().getString("Screen_Name"));
        ((EditText) login.findViewById(R.id.edtUser)).setText(ASHA);
        ((EditText) login.findViewById(R.id.edtPass)).setText("Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        AppRunner.waitFor("the sign-in", login::isFinishing);
        // One event from the product page plus two from the sign-in: index 1 is named after the
        // account's display name, and index 2 is the logged-in event carrying the user id.
        assertEquals(3, events.size());
        assertEquals("Asha Rao", events.get(1).getName());
        assertEquals(13, events.get(1).getType());
        assertEquals(AnalyticsConstants.Events.LOGGED_IN, events.get(2).getName());
        assertEquals("U1001", events.get(2).getProperties().get(AnalyticsConstants.Properties.USER_ID));
        assertEquals("logged in", GtmTracking.getInstance().getBundle().getString("User_Type"));

        AppRunner.start(AboutActivity.class, new Intent(home, AboutActivity.class));
        assertEquals("About", GtmTracking.getInstance().getBundle().getString("Screen_Name"));
    }

    @Test
    public void anErrorReportReachesTheServerAndOneMadeOfflineGoesWithTheNext() {
        AppRunner.startHome();
        CustomerSupportActivity support = AppRunner.start(CustomerSupportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerSupportActivity.class));
        // Makes Robolectric throw ActivityNotFoundException for intents no activity handles, which
        // is the error the support buttons produce and report here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The backend is shared by the tests of this class, so the count is taken relative to what
        // is already logged.
        int before = AppRunner.backend().loggedErrorCount();

        // Without network the report stays on the device...
        AppRunner.setOnline(false);
        AppRunner.click(support.findViewById(R.id.hs18SupportTrack));
        // Offline, the report is written to the EXCEPTION_LOG entry instead of being sent; the
        // wait ends once that entry is non-empty.
        AppRunner.waitFor("the kept report", () -> !HS18Application.getKeyValueTable().get("EXCEPTION_LOG").isEmpty());
        assertEquals(before, AppRunner.backend().loggedErrorCount());

        // ...and it reaches the server with the next one.
        AppRunner.setOnline(true);
        AppRunner.click(support.findViewById(R.id.hs18SupportCall));
        // Only one new server entry is expected, because the kept report travels inside the same
        // upload as the new one.
        AppRunner.waitFor("both reports", () -> AppRunner.backend().loggedErrorCount() == before + 1);
        String report = last(AppRunner.backend().loggedErrors());
        assertTrue(report, report.startsWith("App Ver : 1.0\nSdk : 35\nUserId : "));
        assertTrue(report, report.contains("Exception : android.content.ActivityNotFoundException"));
        // Two "Exception : " sections in that one entry: the kept offline report and the new one.
        assertEquals(2, count(report, "Exception : "));
        AppRunner.waitFor("the sent backlog cleared", () -> HS18Application.getKeyValueTable().get("EXCEPTION_LOG").isEmpty());
    }

    @Test
    public void aStoredConfigurationTypeWaitsForAReloadAndProductionKeepsItsOwn() {
        IConfiguration running = AppConfig.getCurrentConfiguration();
        assertTrue(running instanceof ProductionConfig);
        assertEquals(AppRunner.backend().getDomain(), running.getDomainBaseUrl());
        assertFalse(AppConfig.isDebugMode());

        // Storing writes the type's name to shared preferences only; the configuration object
        // already in use is untouched.
        AppConfig.storeNewConfigType(ConfigTypes.QA);
        assertEquals("QA", HS18Application.getSharedPreferencesTable().get("debug_config_type"));
        assertSame("storing alone changes nothing", running, AppConfig.getCurrentConfiguration());

        AppConfig.loadConfiguration();
        IConfiguration reloaded = AppConfig.getCurrentConfiguration();
        assertNotSame("a reload builds the configuration again", running, reloaded);
        // The reload builds a new object, but under production the stored QA type is not taken up,
        // so the type stays PRODUCTION.
        assertEquals(ConfigTypes.PRODUCTION, AppConfig.getCurrentConfigType());
        assertTrue(reloaded instanceof ProductionConfig);
        assertEquals(AppRunner.backend().getDomain() + "services", reloaded.getApiBaseUrl());
        // Clears the stored type so a later read of this preference does not find QA.
        HS18Application.getSharedPreferencesTable().put("debug_config_type", "");
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: "A Exception : B Exception : " gives three pieces and a count of 2.
        // The part is treated as a regular expression, which matches plain text that has no
        // special characters.
        return text.split(part, -1).length - 1;
    }
}
