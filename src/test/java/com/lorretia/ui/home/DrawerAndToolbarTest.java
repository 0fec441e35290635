/*
 * Checks the home activity's navigation: drawer entries when signed out and signed in, sign-out
 * from the drawer and from the profile, toolbar menu icons per screen, back-stack unwinding, and
 * the category tree from the drawer, the search screen and the browse activity. Each test starts
 * in a fresh process against the shared backend. Screens shown as fragments are awaited with
 * AppRunner.topFragment. Screens started as activities are read from the queue of started intents,
 * and home intents are handed back to the running activity with AppRunner.newIntent. Helpers open
 * the drawer without animation, read the visible toolbar menu titles, and step back while waiting
 * for a given fragment.
 */
package com.lorretia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartFragment;
import com.lorretia.features.ProfileFeature;
import com.lorretia.tv.TVMainFragment;
import com.lorretia.ui.activities.AboutActivity;
import com.lorretia.ui.activities.BarcodeScanActivity;
import com.lorretia.ui.activities.CustomerSupportActivity;
import com.lorretia.ui.activities.GoldActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.activities.SaveCardsActivity;
import com.lorretia.ui.activities.SearchBrowseActivity;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.MyReviewsFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.SearchBrowseFragment;
import com.lorretia.ui.fragments.WishListFragment;
import com.moengage.addon.inbox.InboxActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The navigation drawer with its category tree, the toolbar icons, sign out, back, and browsing
 * categories from search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DrawerAndToolbarTest {

    /**
     * The backend is set up once for the whole class.
     */
    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    /**
     * Each test gets a fresh process, so sign-in state and cached data from one test do not carry
     * over to the next.
     */
    @Before
    public void freshProcess() {
        AppRunner.freshProcess();
    }

    @Test
    public void drawerEntriesOpenTheirScreensWhenSignedOut() {
        HomeActivity activity = AppRunner.startHome();
        View drawer = openDrawer(activity);
        // A signed-out user sees the sign-in entries and no account entries.
        assertTrue(AppRunner.visibleTexts(drawer).containsAll(Arrays.asList("Sign in / Sign up", "Home", "Live TV",
                "Scan a Product", "Gold Membership", "Sign In", "My Cart", "Customer Support", "About Us")));
        assertFalse(AppRunner.visibleTexts(drawer).contains("Sign Out"));

        // Each entry starts its activity; assertStarts takes that intent off the queue so the next
        // check starts from an empty queue.
        assertStarts(drawer, R.id.scan_item, BarcodeScanActivity.class);
        assertStarts(drawer, R.id.hs_gold, GoldActivity.class);
        assertStarts(drawer, R.id.profile_item, LoginActivity.class);
        assertStarts(drawer, R.id.user_name, LoginActivity.class);
        assertStarts(drawer, R.id.signin_item, LoginActivity.class);
        assertStarts(drawer, R.id.customer_item, CustomerSupportActivity.class);
        assertStarts(drawer, R.id.about_item, AboutActivity.class);

        AppRunner.click(drawer.findViewById(R.id.live_tv_item));
        waitForLiveTv(activity);
        // The drawer's closing slide does not run here: it is shut at once, as a swipe would.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // Back from live TV returns to the home feed before the cart is opened.
        back(activity, HomeFragment.class);
        // The drawer is reopened because it was shut above; the cart is shown as a fragment, not
        // as a new activity.
        AppRunner.click(openDrawer(activity).findViewById(R.id.cart_item));
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(activity) instanceof CartFragment);
        assertEquals("Cart", toolbar(activity).getTitle().toString());

        // This reuses the drawer view found earlier, which belongs to the same activity and stays
        // valid.
        AppRunner.click(drawer.findViewById(R.id.home_item));
        Intent home = AppRunner.nextStartedActivity("the home screen");
        assertEquals("HOME", home.getStringExtra("home_start_view_name"));
        AppRunner.newIntent(activity, home);
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(activity) instanceof HomeFragment);
        // Delivering the HOME intent clears the back stack, leaving zero entries.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerGreetsTheSignedInUserAndOpensAccountScreens() {
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        HomeActivity activity = AppRunner.startHome();
        View drawer = openDrawer(activity);
        // The greeting is filled in after sign-in; "V" is the first letter of the user's name.
        AppRunner.waitFor("the greeting", () -> AppRunner.visibleTexts(drawer).containsAll(Arrays.asList(
                "V", "Hello Vikram", "My Orders", "My Wishlist", "My Reviews", "Saved Cards", "Sign Out")));
        assertFalse(AppRunner.visibleTexts(drawer).contains("Sign In"));

        assertStarts(drawer, R.id.profile_item, ProfileActivity.class);
        Intent orders = assertStarts(drawer, R.id.order_item, OrdersActivity.class);
        // The orders screen is opened with an empty order id.
        assertEquals("", orders.getStringExtra(OrdersActivity.EXTRA_ORDER_ID));
        assertStarts(drawer, R.id.saved_item, SaveCardsActivity.class);

        AppRunner.click(drawer.findViewById(R.id.review_item));
        AppRunner.waitFor("my reviews", () -> AppRunner.topFragment(activity) instanceof MyReviewsFragment);
        assertEquals("My Reviews", toolbar(activity).getTitle().toString());
        AppRunner.click(drawer.findViewById(R.id.wishlist_item));
        AppRunner.waitFor("the wish list", () -> AppRunner.topFragment(activity) instanceof WishListFragment);
        assertEquals("WishList", toolbar(activity).getTitle().toString());
    }

    @Test
    public void signingOutFromDrawerOrProfileEndsTheSessionAndResetsTheBadges() {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        // A controller is built here instead of using AppRunner.startHome, because the test pauses
        // and resumes the activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity activity = controller.get();
        // The expected badge counts come from the backend, so the menu titles take the form "Cart
        // (n)".
        int inCart = AppRunner.backend().cartItemCount("asha.rao@mail.example");
        int wished = AppRunner.backend().wishlistSize("asha.rao@mail.example");
        AppRunner.waitFor("the badges", () -> ("Cart (" + inCart + ")").equals(menuTitle(activity, R.id.menu_cart_icon))
                && ("Wishlist (" + wished + ")").equals(menuTitle(activity, R.id.menu_wishlist_icon)));
        // The session token is read from the app's key-value store so its state on the server can
        // be checked after sign-out.
        String token = sessionToken();
        assertTrue(AppRunner.backend().isTokenLive(token));

        View drawer = openDrawer(activity);
        AppRunner.click(drawer.findViewById(R.id.signout_item));
        // Sign-out must end the session, drop the counts from both badges and switch the drawer
        // back to the signed-out header.
        AppRunner.waitFor("the signed-out drawer and badges", () -> !ProfileFeature.getInstance().isUserLoggedIn()
                && "Cart".equals(menuTitle(activity, R.id.menu_cart_icon))
                && "Wishlist".equals(menuTitle(activity, R.id.menu_wishlist_icon))
                && AppRunner.visibleTexts(drawer).contains("Sign in / Sign up"));
        assertFalse(AppRunner.backend().isTokenLive(token));

        // The profile screen signs out too, after asking.
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        // Pausing and resuming makes the activity pick up the new sign-in and refresh its badges.
        controller.pause().resume();
        AppRunner.waitFor("the badges again", () -> ("Cart (" + inCart + ")").equals(menuTitle(activity, R.id.menu_cart_icon)));
        String second = sessionToken();
        AppRunner.click(openDrawer(activity).findViewById(R.id.profile_item));
        Intent profileIntent = AppRunner.nextStartedActivity("the profile");
        // The home activity is paused while the profile screen runs in front of it, as it would be
        // on a device.
        controller.pause();
        ProfileActivity profile = AppRunner.start(ProfileActivity.class, profileIntent);
        AppRunner.waitFor("the profile", () -> AppRunner.visibleTexts(profile.getWindow().getDecorView())
                .contains("asha.rao@mail.example"));
        AppRunner.click(profile.findViewById(R.id.profile_sign_out_bt));
        // Sign-out from the profile asks first; only the dialog's positive button ends the
        // session.
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the profile to close", profile::isFinishing);
        assertFalse(AppRunner.backend().isTokenLive(second));
        assertFalse(ProfileFeature.getInstance().isUserLoggedIn());
        // Resuming the home activity brings its badge back to the plain "Cart".
        controller.resume();
        AppRunner.waitFor("the badge reset", () -> "Cart".equals(menuTitle(activity, R.id.menu_cart_icon)));
    }

    @Test
    public void toolbarIconsFollowTheScreenAndDoTheirActions() {
        HomeActivity activity = AppRunner.startHome();
        // On the home feed the toolbar shows these five icons; visibleMenu strips any count
        // suffix.
        assertEquals(Arrays.asList("Cart", "Live TV", "Scan", "Call", "Notifications"), visibleMenu(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_cart_icon);
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(activity) instanceof CartFragment);
        // The cart screen hides every toolbar icon.
        assertEquals(new ArrayList<String>(), visibleMenu(activity));
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.menu_live_tv_icon);
        waitForLiveTv(activity);
        assertEquals("HS18 Live", toolbar(activity).getTitle().toString());
        activity.onBackPressed();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(activity) instanceof HomeFragment);

        shadowOf(activity).clickMenuItem(R.id.menu_scan_buy_icon);
        assertEquals(BarcodeScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_call_icon);
        Intent call = AppRunner.nextStartedActivity("the dialler");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18000001235", call.getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_noti_icon);
        assertEquals(InboxActivity.class.getName(),
                AppRunner.nextStartedActivity("the inbox").getComponent().getClassName());

        openDealOfTheDay(activity);
        assertEquals(Arrays.asList("Search", "Wishlist", "Share", "Cart", "Live TV", "Call"), visibleMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_share_icon);
        Intent chooser = AppRunner.nextStartedActivity("the share sheet");
        // The share action starts a chooser; the send intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ChefMate Non-Stick Cookware Set 5 pcs"));

        shadowOf(activity).clickMenuItem(R.id.menu_wishlist_icon);
        AppRunner.waitFor("the wish list", () -> AppRunner.topFragment(activity) instanceof WishListFragment);
        assertEquals(Arrays.asList("Search", "Cart", "Live TV"), visibleMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_search_icon);
        AppRunner.waitFor("the search screen", () -> AppRunner.topFragment(activity) instanceof SearchBrowseFragment);
        // The search screen hides the whole toolbar.
        assertEquals(View.GONE, toolbar(activity).getVisibility());
    }

    @Test
    public void backWalksTheStackRestoringEachToolbarAndLeavesFromHome() {
        HomeActivity activity = AppRunner.startHome();
        openDealOfTheDay(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_wishlist_icon);
        AppRunner.waitFor("the wish list", () -> AppRunner.topFragment(activity) instanceof WishListFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_cart_icon);
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(activity) instanceof CartFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_wishlist_icon);
        AppRunner.waitFor("the wish list", () -> AppRunner.topFragment(activity) instanceof WishListFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_search_icon);
        AppRunner.waitFor("the search screen", () -> AppRunner.topFragment(activity) instanceof SearchBrowseFragment);
        // Five entries: product page, wish list, cart, wish list again and search.
        assertEquals(5, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Each step back must bring back the toolbar title and icons of the screen it returns to.
        back(activity, WishListFragment.class);
        assertEquals(View.VISIBLE, toolbar(activity).getVisibility());
        assertEquals("WishList", toolbar(activity).getTitle().toString());
        assertEquals(Arrays.asList("Search", "Cart", "Live TV"), visibleMenu(activity));
        back(activity, CartFragment.class);
        assertEquals("Cart", toolbar(activity).getTitle().toString());
        back(activity, WishListFragment.class);
        back(activity, ProductDetailFragment.class);
        assertEquals("", toolbar(activity).getTitle().toString());
        assertEquals(Arrays.asList("Search", "Wishlist", "Share", "Cart", "Live TV", "Call"), visibleMenu(activity));
        back(activity, HomeFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_view_container).getVisibility());
        assertEquals(Arrays.asList("Cart", "Live TV", "Scan", "Call", "Notifications"), visibleMenu(activity));
        // The activity is still open on the home feed; only the next back leaves it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue("back from home leaves the app", activity.isFinishing());
    }

    @Test
    public void drawerCategoryTreeFetchesSubLevelsAndOpensALeafListing() {
        HomeActivity activity = AppRunner.startHome();
        View drawer = openDrawer(activity);
        AppRunner.waitFor("the top level", () -> AppRunner.visibleTexts(drawer).containsAll(Arrays.asList(
                "Electronics", "Fashion", "Home and Kitchen", "Health and Fitness", "Jewellery and Watches",
                "Books and Toys")));

        // Row index 1 is Fashion, the second top-level category; clicking it fetches that
        // category's sub-levels.
        AppRunner.click(AppRunner.nth(drawer, R.id.nav_list_item_row, 1));
        AppRunner.waitFor("the Fashion level", () -> AppRunner.visibleTexts(drawer).containsAll(Arrays.asList(
                "All Fashion", "Mens Clothing", "Womens Clothing", "Footwear")));
        // The back arrow returns to the top level, and the Fashion rows are removed.
        AppRunner.click(drawer.findViewById(R.id.browse_category_back_bttn));
        AppRunner.waitFor("the top level again", () -> AppRunner.visibleTexts(drawer).contains("Books and Toys")
                && !AppRunner.visibleTexts(drawer).contains("All Fashion"));

        AppRunner.click(AppRunner.nth(drawer, R.id.nav_list_item_row, 1));
        AppRunner.waitFor("the Fashion level", () -> AppRunner.visibleTexts(drawer).contains("Footwear"));
        // In the Fashion level, child row 3 is Footwear: All Fashion is 0, Mens Clothing 1, Womens
        // Clothing 2 and Footwear 3.
        AppRunner.click(AppRunner.nth(drawer, R.id.nav_child_list_item_row, 3));
        Intent leaf = AppRunner.nextStartedActivity("the Footwear listing");
        assertEquals("230", leaf.getStringExtra("selectedPagePosition"));
        // The listing intent marks that it came from browsing.
        assertTrue(leaf.getBooleanExtra("isFromBrowse", false));
        AppRunner.newIntent(activity, leaf);
        AppRunner.waitFor("the Footwear listing", () -> AppRunner.listingTitles(activity).equals(Arrays.asList(
                "Stride Running Shoes", "Stride Leather Sandals")));
    }

    @Test
    public void categoriesCanBeBrowsedFromSearchAndFromTheSearchBrowseScreen() {
        HomeActivity activity = AppRunner.startHome();
        openDrawer(activity);
        // Opening the drawer loads the six top-level categories into the activity's home data,
        // which the search screen lists afterwards.
        AppRunner.waitFor("the categories", () -> activity.getHomeDataFlags().getBrowseItemList().getCategoryList().size() == 6);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        AppRunner.click(activity.findViewById(R.id.search_view_container));
        AppRunner.waitFor("the search screen", () -> AppRunner.topFragment(activity) instanceof SearchBrowseFragment);
        View search = activity.findViewById(R.id.home_activity_container);
        assertTrue(AppRunner.visibleTexts(search).containsAll(Arrays.asList("Electronics", "Fashion", "Books and Toys")));

        // Browse row index 1 is Fashion, as on the drawer's top level.
        AppRunner.click(AppRunner.nth(search, R.id.browse_category_row, 1));
        Intent fashion = AppRunner.nextStartedActivity("the Fashion listing");
        assertEquals("200", fashion.getStringExtra("selectedPagePosition"));
        AppRunner.newIntent(activity, fashion);
        AppRunner.waitFor("the Fashion listing", () -> AppRunner.listingTitles(activity).size() == 8);

        // The browse screen started by intent goes a level down and opens a leaf's listing.
        SearchBrowseActivity browse = AppRunner.start(SearchBrowseActivity.class,
                new Intent(activity, SearchBrowseActivity.class));
        View root = browse.findViewById(R.id.search_browse_activity_id);
        AppRunner.waitFor("the categories", () -> AppRunner.visibleTexts(root).containsAll(Arrays.asList(
                "Electronics", "(8)", "Books and Toys")));
        // The arrow of row 0 moves into Electronics instead of opening its listing.
        AppRunner.click(AppRunner.nth(root, R.id.browse_category_arrow_iv, 0));
        AppRunner.waitFor("the Electronics level", () -> AppRunner.visibleTexts(root).containsAll(Arrays.asList(
                "Electronics", "Mobiles", "Televisions", "Audio")));
        // Row index 2 at this level opens Audio, as the intent's position and its three-product
        // listing show.
        AppRunner.click(AppRunner.nth(root, R.id.browse_category_row, 2));
        Intent audio = AppRunner.nextStartedActivity("the Audio listing");
        assertEquals(HomeActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("130", audio.getStringExtra("selectedPagePosition"));
        AppRunner.newIntent(activity, audio);
        AppRunner.waitFor("the Audio listing", () -> AppRunner.listingTitles(activity).size() == 3);
    }

    // ------------------------------------------------------------------ helpers

    private static View openDrawer(HomeActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, and idling the main looper runs the work it
        // queued before the drawer view is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.navigation_drawer);
    }

    /**
     * Clicks a drawer entry and checks the screen it starts.
     */
    private static Intent assertStarts(View drawer, int entry, Class<? extends Activity> screen) {
        // The started intent is both checked and returned, so callers can assert on its extras.
        AppRunner.click(drawer.findViewById(entry));
        Intent started = AppRunner.nextStartedActivity(screen.getSimpleName());
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Live TV is up once its schedule has loaded into it.
     */
    private static void waitForLiveTv(HomeActivity activity) {
        // The TV fragment alone is not enough: its child fragment in the frame container shows the
        // schedule has loaded.
        AppRunner.waitFor("live TV", () -> AppRunner.topFragment(activity) instanceof TVMainFragment
                && AppRunner.topFragment(activity).getChildFragmentManager().findFragmentById(R.id.frame_container) != null);
    }

    private static void openDealOfTheDay(HomeActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The wait ends when the adapter item at position 1 has a view holder, and that item must
        // be the TSO tile type before its promo is clicked.
        AppRunner.waitFor("the deal of the day", () -> list.findViewHolderForAdapterPosition(1) != null);
        View tso = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(HomeAdapter.viewTileType.TSO.ordinal(), list.getAdapter().getItemViewType(1));
        // The first full-view promo in the tile opens the product page.
        AppRunner.click(AppRunner.nth(tso, R.id.fl_promo_fullView, 0));
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(activity) instanceof ProductDetailFragment);
    }

    private static void back(HomeActivity activity, Class<? extends Fragment> expected) {
        // After back, the wait is for the expected fragment type to be on top.
        activity.onBackPressed();
        AppRunner.waitFor(expected.getSimpleName() + " after back", () -> expected.isInstance(AppRunner.topFragment(activity)));
        // Running main-looper tasks due within the next 20 ms lets toolbar updates posted after
        // the fragment change finish before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String sessionToken() {
        return HS18Application.getKeyValueTable().get("hs18_auth_app");
    }

    private static Toolbar toolbar(HomeActivity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private static String menuTitle(HomeActivity activity, int id) {
        MenuItem item = toolbar(activity).getMenu().findItem(id);
        // Null is returned for a missing item, so callers comparing with equals fail the wait
        // instead of throwing.
        return item == null ? null : String.valueOf(item.getTitle());
    }

    private static List<String> visibleMenu(HomeActivity activity) {
        List<String> titles = new ArrayList<>();
        Menu menu = toolbar(activity).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // A trailing count such as " (3)" is removed, so "Cart (3)" compares as "Cart".
                titles.add(menu.getItem(i).getTitle().toString().replaceAll(" \\(\\d+\\)$", ""));
            }
        }
        return titles;
    }

}
