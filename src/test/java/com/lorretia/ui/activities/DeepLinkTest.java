/*
 * Robolectric tests that follow a link from its arrival to the screen it opens. The tap helper
 * resolves a browsable VIEW intent through the package manager and checks which activity claims
 * it. The throughStartup helper then checks that the splash screen forwards the URL to the home
 * screen. Each test delivers intents to a HomeActivity, either a fresh one or an already running
 * one through newIntent, and waits until the top fragment and the visible texts match what the
 * server returns for that link.
 */
package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.fragments.CategoryItemFragment;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.WishListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Deep links: a link to the shop's web pages opens the app, which asks the server's
 * /seo/uri what it stands for and opens that; an account link signs in first. The audio
 * recogniser's local broadcast opens a product page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startBackend() {
        // All three tests need answers from the server, so the backend is started once before any
        // test in the class runs.
        AppRunner.backend();
    }

    /** A tapped link, as the platform delivers it: to the activity of the app that claims it. */
    private static Intent tap(String url, Class<?> expected) {
        // Adding CATEGORY_BROWSABLE makes the intent match only activities whose filters accept
        // links from a browser, which is how a tapped web link reaches an app.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // With flags 0 the package manager returns its single best match; if no activity claimed
        // the link, target would be null and the next line would throw instead of failing the
        // assertion.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(expected.getName(), target.activityInfo.name);
        return view;
    }

    /** The splash screen hands a link on to the home screen. */
    private static Intent throughStartup(String url) {
        AppRunner.start(StartupActivity.class, tap(url, StartupActivity.class));
        // The splash screen does not show the link itself; it starts the home screen, and this
        // takes that started intent.
        Intent home = AppRunner.nextStartedActivity("the home screen for " + url);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(url, home.getStringExtra("home_start_view_value"));
        return home;
    }

    private static List<String> screen(HomeActivity home) {
        // Only texts under the home container are gathered, so titles elsewhere on the screen,
        // such as in a drawer, do not count.
        return AppRunner.visibleTexts(home.findViewById(R.id.home_activity_container));
    }

    @Test
    public void linksOpenTheProductCategoryAndPromotionTheServerNames() {
        // The first link starts a new home screen; every later link is delivered to this same
        // instance through newIntent.
        HomeActivity home = AppRunner.start(HomeActivity.class, throughStartup("https://www.shop.example/product/1001"));
        // Both conditions must hold: the fragment can already be on top before the product name
        // has loaded.
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && screen(home).contains("Nova X5 Smartphone 64 GB"));

        // A plain http link without "www" must still resolve to the splash screen.
        AppRunner.newIntent(home, throughStartup("http://shop.example/category/130"));
        AppRunner.waitFor("the category", () -> AppRunner.topFragment(home) instanceof HomeFragment
                && screen(home).contains("Sonic Soundbar 120W"));
        // Besides the product the test waited for, the category title and a second product must
        // also be on screen.
        assertTrue(screen(home).containsAll(List.of("Audio", "Beat Pro Wireless Headphones")));

        AppRunner.newIntent(home, throughStartup("https://www.shop.example/promotion/HOME_DECOR"));
        AppRunner.waitFor("the promotion", () -> AppRunner.topFragment(home) instanceof CategoryItemFragment
                && screen(home).contains("Lumina Wall Clock Vintage"));
        assertTrue(screen(home).contains("Lumina Ceramic Table Lamp"));

        // A link to something the shop no longer has says so, and the screen stays.
        AppRunner.newIntent(home, throughStartup("https://www.shop.example/product/99999"));
        // An unknown product id, 99999, produces a toast instead of a new screen.
        AppRunner.waitFor("the answer", () -> "Sorry, this product is not available.".equals(ShadowToast.getTextOfLatestToast()));
        // The promotion opened by the previous link is still the top fragment.
        assertTrue(AppRunner.topFragment(home) instanceof CategoryItemFragment);
    }

    @Test
    public void anAccountLinkIsForwardedAfterTheSignIn() {
        // Any session is ended first, so the account link has to go through the login screen.
        ProfileFeature.getInstance().doErrorLogout();
        HomeActivity home = AppRunner.startHome();
        String url = "https://secure.shop.example/account/wishlist";
        // Unlike shop links, the secure account link is claimed by LoginActivity directly.
        LoginActivity login = AppRunner.start(LoginActivity.class, tap(url, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edtUser)).setText("asha.rao@mail.example");
        ((EditText) login.findViewById(R.id.edtPass)).setText("Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));

        Intent forwarded = AppRunner.nextStartedActivity("the home screen after the sign-in");
        assertEquals(HomeActivity.class.getName(), forwarded.getComponent().getClassName());
        // The view name marks the forwarded intent as a link to resolve, and the view value
        // carries the original URL.
        assertEquals("deepLinkingView", forwarded.getStringExtra("home_start_view_name"));
        assertEquals(url, forwarded.getStringExtra("home_start_view_value"));
        // The intent is delivered to the home screen started before the login, as the platform
        // would deliver it to a running instance.
        AppRunner.newIntent(home, forwarded);
        AppRunner.waitFor("the wish list", () -> AppRunner.topFragment(home) instanceof WishListFragment
                && screen(home).contains("Chrono Analog Steel Watch"));
        assertTrue(screen(home).contains("Saanvi Silk Saree"));
    }

    @Test
    public void theAudioBroadcastOpensItsProductFromTheHomeFeed() {
        HomeActivity home = AppRunner.startHome();
        LocalBroadcastManager audio = LocalBroadcastManager.getInstance(home);
        // Without a product id nothing happens.
        audio.sendBroadcast(new Intent("AUDIO_REC"));
        // The condition is already true; what the test checks is that the home feed is still on
        // top after an intent without "product_id".
        AppRunner.waitFor("the broadcast", () -> true);
        assertTrue(AppRunner.topFragment(home) instanceof HomeFragment);

        // The product id is sent as a string extra, "1006", and must open that product's page.
        audio.sendBroadcast(new Intent("AUDIO_REC").putExtra("product_id", "1006"));
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && screen(home).contains("Beat Pro Wireless Headphones"));
    }
}
