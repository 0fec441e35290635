/*
 * Tests the secondary screens reached from the home drawer or from settings against the shared
 * backend. Each test opens home, and fromDrawer taps a drawer row and returns the intent the tap
 * recorded; the test then starts that screen itself. Dialling, mail and the browser are checked as
 * recorded intents, and alerts are read through dialogMessages. Settings rows are list items, so
 * clickPreference taps them through the settings ListView. Push handling is driven by pushOffer,
 * which feeds an intent to the listener service.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.HSGcmListenerService;
import com.lorretia.activity.R;
import com.lorretia.features.ProfileFeature;
import com.lorretia.storage.filesystem.PreferencesProvider;
import com.lorretia.ui.components.CustomAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * About, customer support, the older settings screen, the help pages, saved cards and gold
 * membership.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
    /**
     * One account for both sign-ins of the saved-cards test.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Before
    public void freshProcess() {
        // Runs before every test, while startBackend runs only once for the class.
        AppRunner.freshProcess();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheFourLegalPagesOfTheServer() {
        HomeActivity home = AppRunner.startHome();
        AboutActivity about = AppRunner.start(AboutActivity.class, fromDrawer(home, R.id.about_item));
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());

        // Each row pairs a tappable header with the web view it toggles. Rows line up by index
        // with params, so reordering one array breaks the URL check.
        int[][] sections = {
                {R.id.return_policy_container, R.id.return_policy_webview},
                {R.id.refund_policy_container, R.id.refund_policy_webview},
                {R.id.privacy_policy_container, R.id.privacy_policy_webview},
                {R.id.terms_conditions_policy_container, R.id.terms_conditions_policy_webview}};
        // Appended to the legal URL by index; for example, index 2 gives the domain plus
        // services/misc/hs18/legal?param=privacy.
        String[] params = {"return", "refund", "privacy", "terms"};
        for (int i = 0; i < sections.length; i++) {
            WebView page = about.findViewById(sections[i][1]);
            ShadowWebView web = shadowOf(page);
            // The pages are loaded when the screen is built, while still hidden, so a URL is
            // recorded before any tap.
            assertEquals(AppRunner.backend().getDomain() + "services/misc/hs18/legal?param=" + params[i],
                    web.getLastLoadedUrl());

            // A tap on a section opens its page, a second one closes it again.
            assertEquals(View.GONE, page.getVisibility());
            AppRunner.click(about.findViewById(sections[i][0]));
            assertEquals(View.VISIBLE, page.getVisibility());
            AppRunner.click(about.findViewById(sections[i][0]));
            assertEquals(View.GONE, page.getVisibility());
        }

        // A link on a policy page to the server's own pages loads in place; one to another site
        // opens in the browser, away from the page's script interface.
        WebView terms = about.findViewById(R.id.terms_conditions_policy_webview);
        // A false result from shouldOverrideUrlLoading lets the web view load the link itself. A
        // true result means the client handled it, here by starting a browser intent.
        WebViewClient client = shadowOf(terms).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(terms, AppRunner.backend().getDomain() + "services/misc/hs18/legal?param=privacy"));
        assertTrue(client.shouldOverrideUrlLoading(terms, "https://elsewhere.example/offer"));
        // The browser start is recorded on the application like every other start in these tests.
        Intent browser = AppRunner.nextStartedActivity("the browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/offer", browser.getDataString());
    }

    @Test
    public void customerSupportDialsTheServersNumberTheTrackingLineAndWritesAMail() {
        HomeActivity home = AppRunner.startHome();
        CustomerSupportActivity support = AppRunner.start(CustomerSupportActivity.class,
                fromDrawer(home, R.id.customer_item));
        TextView call = support.findViewById(R.id.hs18SupportCall);
        assertEquals(View.VISIBLE, call.getVisibility());
        // The number is shown with dashes, while the dial URI checked below carries only digits.
        assertEquals("1800-000-1234", call.getText().toString());

        AppRunner.click(call);
        Intent dial = AppRunner.nextStartedActivity("the dialler");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18000001234", dial.getDataString());

        AppRunner.click(support.findViewById(R.id.hs18SupportTrack));
        // The tracking row dials its own fixed number, not the one shown for support calls.
        assertEquals("tel:18000000000", AppRunner.nextStartedActivity("the tracking line").getDataString());

        AppRunner.click(support.findViewById(R.id.hs18SupportEmail));
        // Mail goes through a chooser, and the SEND intent sits inside its EXTRA_INTENT, so it is
        // unwrapped before the recipients and subject are checked.
        Intent chooser = AppRunner.nextStartedActivity("the mail chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Customer support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aDeviceWithoutDiallerOrMailAppIsToldSo() {
        HomeActivity home = AppRunner.startHome();
        CustomerSupportActivity support = AppRunner.start(CustomerSupportActivity.class,
                fromDrawer(home, R.id.customer_item));
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents no
        // activity resolves, which sends dialling and mail into the screen's error alerts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppRunner.click(support.findViewById(R.id.hs18SupportTrack));
        // dialogMessages counts only alerts still showing, so a one-item list means exactly one
        // alert.
        assertEquals(List.of(support.getString(R.string.error_init_call)), dialogMessages());
        // Dismissed so the call alert is not counted again with the mail alert in the next check.
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.click(support.findViewById(R.id.hs18SupportEmail));
        assertEquals(List.of(support.getString(R.string.support_email_not_configured)), dialogMessages());
    }

    @Test
    public void settingsStoreTheOfferToggleWhichTheOfferPushesObey() {
        AppRunner.startHome();
        // setup() runs create through resume, so the preference list exists before rows are looked
        // up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        CheckBoxPreference offers = (CheckBoxPreference) settings.findPreference("notification_offer_key");
        assertTrue(offers.isChecked());
        // The summary follows the checkbox state: the enable text while checked, the disable text
        // after the click.
        assertEquals(settings.getString(R.string.settings_notification_offer_summary_enable), offers.getSummary());

        clickPreference(settings, offers);
        assertFalse(offers.isChecked());
        // The click stores the new value, which PreferencesProvider reads back as false.
        assertFalse(new PreferencesProvider(settings).getOfferNotificationPreference());
        assertEquals(settings.getString(R.string.settings_notification_offer_summary_disable), offers.getSummary());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        pushOffer("Monsoon sale");
        // Idling the main looper runs any posted work, so a missing notification is not just a
        // late one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());

        clickPreference(settings, offers);
        // Read from the default shared preferences under the checkbox's key, the store the
        // checkbox writes to.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notification_offer_key", false));
        pushOffer("Festive sale");
        // Once offers are on again, the same kind of push posts exactly one notification, titled
        // from the push's title extra.
        AppRunner.waitFor("the offer notification", () -> shadowOf(manager).size() == 1);
        assertEquals("Festive sale", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void settingsHelpOpensTheHelpPages() {
        AppRunner.startHome();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        clickPreference(settings, settings.findPreference("preference_help_key"));
        Intent help = AppRunner.nextStartedActivity("the help pages");
        assertEquals(HelpPagesActivity.class.getName(), help.getComponent().getClassName());

        HelpPagesActivity pages = AppRunner.start(HelpPagesActivity.class, help);
        assertEquals("Help", pages.getSupportActionBar().getTitle());
        ViewPager pager = pages.findViewById(R.id.fullScreen_image_pager);
        // Six pages; the first shows the help_home_tile text, and page index 3 shows
        // help_pdp_tile.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(AppRunner.visibleTexts(pager).contains(pages.getString(R.string.help_home_tile)));
        // Switched without smooth scrolling and then idled, so the new page is laid out before its
        // texts are read.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.visibleTexts(pager).contains(pages.getString(R.string.help_pdp_tile)));
    }

    @Test
    public void savedCardsOpenTheManageCardsPageOfTheStartupDataAlsoAfterASignIn() {
        AppRunner.login(ASHA, "Secret@123");
        HomeActivity home = AppRunner.startHome();
        SaveCardsActivity cards = AppRunner.start(SaveCardsActivity.class, fromDrawer(home, R.id.saved_item));
        assertEquals("Saved Cards", cards.getSupportActionBar().getTitle());
        ShadowWebView page = shadowOf((WebView) cards.findViewById(R.id.web_page_view));
        // The URL comes from the startup data, not the backend domain, and the load carries the
        // app version header, 1.0, the same value the About screen shows.
        assertEquals("https://secure.shop.example/account/saved-cards", page.getLastLoadedUrl());
        assertEquals("1.0", page.getLastAdditionalHttpHeaders().get("X-HS18-App-Version"));

        // The session ends while the drawer still offers the saved cards: a sign-in comes first.
        ProfileFeature.getInstance().logoutUser();
        // home is the activity opened earlier, so its drawer row is tapped again directly.
        AppRunner.click(home.findViewById(R.id.navigation_drawer).findViewById(R.id.saved_item));
        Intent loginIntent = AppRunner.nextStartedActivity("the sign-in");
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = AppRunner.start(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.edtUser)).setText(ASHA);
        ((EditText) login.findViewById(R.id.edtPass)).setText("Secret@123");
        // The sign-in form is filled and submitted the way a user would do it.
        AppRunner.click(login.findViewById(R.id.sign_in_button));
        // Sign-in waits on the server, and the screen finishing marks its result.
        AppRunner.waitFor("the sign-in", login::isFinishing);
        // After signing in, the app continues to the entry that asked for it and starts
        // SaveCardsActivity again.
        Intent after = AppRunner.nextStartedActivity("the saved cards after the sign-in");
        assertEquals(SaveCardsActivity.class.getName(), after.getComponent().getClassName());
        SaveCardsActivity again = AppRunner.start(SaveCardsActivity.class, after);
        assertEquals("https://secure.shop.example/account/saved-cards",
                shadowOf((WebView) again.findViewById(R.id.web_page_view)).getLastLoadedUrl());
    }

    @Test
    public void goldMembershipOpensFromTheDrawerAndFromAProductThatGoldDeliversFree() {
        HomeActivity home = AppRunner.startHome();
        GoldActivity gold = AppRunner.start(GoldActivity.class, fromDrawer(home, R.id.hs_gold));
        assertEquals("Gold Membership", gold.getSupportActionBar().getTitle());
        // The gold page loads the backend domain plus "gold".
        assertEquals(AppRunner.backend().getDomain() + "gold",
                shadowOf((WebView) gold.findViewById(R.id.web_page_view)).getLastLoadedUrl());

        // The TV with a delivery charge says what gold saves, and its "read more" opens the page.
        Intent product = new Intent(home, HomeActivity.class);
        product.putExtra("home_start_view_name", "product_detail");
        product.putExtra("product_detail", true);
        // Product 1004 is opened on the running home screen through a new intent.
        product.putExtra("productId", "1004");
        AppRunner.newIntent(home, product);
        // Waits for the membership line, which this product shows because it has a delivery
        // charge.
        AppRunner.waitFor("the membership line", () -> AppRunner.visibleTexts(home.findViewById(R.id.home_activity_container))
                .contains("Gold members get free delivery on this item. read more"));
        TextView membership = home.findViewById(R.id.tv_membership);
        ((Spanned) membership.getText()).getSpans(0, membership.length(), ClickableSpan.class)[0].onClick(membership);
        assertEquals(GoldActivity.class.getName(),
                AppRunner.nextStartedActivity("the gold page").getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent fromDrawer(HomeActivity home, int entry) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling lets the drawer finish opening and lay out its rows before the click.
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.click(home.findViewById(R.id.navigation_drawer).findViewById(entry));
        // Returns the recorded intent, so the caller can start the screen it names.
        return AppRunner.nextStartedActivity("the screen of the drawer entry");
    }

    /** The messages of the alerts on screen. */
    private static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        // getShownDialogs can hold dialogs shown earlier in the test, hence the isShowing filter.
        // Only CustomAlertDialog alerts are read, through their message view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomAlertDialog && dialog.isShowing()) {
                messages.add(((TextView) dialog.findViewById(R.id.dialog_alert_message)).getText().toString());
            }
        }
        return messages;
    }

    /** Taps a preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    private static void clickPreference(SettingsActivity settings, android.preference.Preference preference) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched to the preference object by identity, not by key.
            if (list.getAdapter().getItem(i) == preference) {
                // The row view is built by the adapter, and performItemClick reaches the list's
                // item click listener, the same path a real tap takes.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                // Idles so the click's handling, including any activity it starts, is done before
                // the method returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test, naming the preference's key, when no row holds that preference.
        throw new AssertionError("no row for " + preference.getKey());
    }

    private static void pushOffer(String title) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HSGcmListenerService.class);
        push.putExtra("from", "1234567890");
        // type "offer" marks the push as an offer, the kind the settings toggle controls.
        push.putExtra("type", "offer");
        push.putExtra("title", title);
        push.putExtra("message", "Up to 40% off on kitchen appliances.");
        // create followed by startCommand, with flags 0 and start id 1, delivers the push intent
        // to the service.
        Robolectric.buildService(HSGcmListenerService.class, push).create().startCommand(0, 1);
    }
}
