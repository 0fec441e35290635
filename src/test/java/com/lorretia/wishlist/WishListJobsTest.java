/*
 * Robolectric tests of the wishlist screen, the hearts on product pages and listing rows, and the
 * list's sync with sign-in and sign-out. Each test begins signed out through
 * ShopTestSupport.logOut. Most create a new shopper, so the backend's wishlistSize and
 * cartItemCount start from that account alone. openWishList selects the toolbar's wishlist item.
 * waitForWishList then polls until a WishListFragment is on top with its spinner not visible and,
 * when a count is given, that many rows. Screens are opened by handing HomeActivity intents back
 * to the same activity with AppRunner.newIntent.
 */
package com.lorretia.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.features.WishListFeature;
import com.lorretia.services.WishListService;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.WishListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * The wishlist jobs: its screen, the hearts on the product page and on list rows, and its sync
 * with login and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListJobsTest {
    /**
     * This account is used only by the first test, which expects it to hold a saved saree and a
     * saved watch at sign-in.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    /** Each test starts signed out, as the previous user left the app, with the stored list reset. */
    @Before
    public void signedOut() throws Exception {
        ShopTestSupport.logOut();
    }

    @Test
    public void wishListScreenOpensRowsSharesMovesToCartAndRemoves() {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        // The cart count is read before any move, so the later check is relative to whatever the
        // account already holds.
        int cartBefore = backend.cartItemCount(ASHA);
        WishListFragment wishList = openWishList(home);
        List<String> texts = AppRunner.visibleTexts(wishList.getView());
        assertTrue(texts.toString(), texts.contains("Saanvi Silk Saree") && texts.contains("Chrono Analog Steel Watch"));
        assertFalse("no sign-in banner for a signed-in user",
                wishList.getView().findViewById(R.id.wish_list_sign_in_message_container).isShown());

        ListView list = rows(wishList);
        int watch = ShopTestSupport.rowOf(list, "Chrono Analog Steel Watch");
        // rowOf gives an adapter position, while getChildAt takes a child index. The two agree
        // only while the list shows its first row at the top.
        list.performItemClick(list.getChildAt(watch), watch, 0);
        AppRunner.waitForProductPage(home, "1028");
        home.onBackPressed();
        // Going back may show a new fragment instance, so the rows are looked up again from the
        // one on top, which must still hold 2 rows.
        WishListFragment shown = waitForWishList(home, 2);
        list = rows(shown);

        openRowMenu(list, ShopTestSupport.rowOf(list, "Chrono Analog Steel Watch"));
        ShopTestSupport.pickPopupItem(home, "Share");
        Intent share = AppRunner.nextStartedActivity("the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // The watch comes in two colours: the user picks one before it moves.
        openRowMenu(list, ShopTestSupport.rowOf(list, "Chrono Analog Steel Watch"));
        ShopTestSupport.pickPopupItem(home, "Move to cart");
        // The option picker is added as a child fragment of the wishlist screen, so the test waits
        // until that child list is non-empty.
        AppRunner.waitFor("the option picker", () -> !shown.getChildFragmentManager().getFragments().isEmpty());
        DialogFragment picker = (DialogFragment) shown.getChildFragmentManager().getFragments().get(0);
        ListView options = picker.getDialog().findViewById(R.id.lv_options_list);
        int black = ShopTestSupport.rowOf(options, "Black");
        options.performItemClick(options.getChildAt(black), black, 0);
        // After the move one row remains. The backend must then hold 1 wishlist item and one more
        // cart item than before.
        AppRunner.waitFor("the move to the cart", () -> rows(shown).getAdapter().getCount() == 1);
        assertEquals(1, backend.wishlistSize(ASHA));
        assertEquals(cartBefore + 1, backend.cartItemCount(ASHA));

        // The saree, in two colours too, moved and left before its product arrives: no picker
        // opens for the list that was left.
        openRowMenu(list, 0);
        ShopTestSupport.tapPopupItem(home, "Move to cart");
        Dialog loading = ShadowDialog.getLatestDialog();
        home.getSupportFragmentManager().popBackStackImmediate();
        AppRunner.waitFor("the late product", () -> !loading.isShowing());
        // The latest dialog is still the loading one after it closes, which shows that no picker
        // dialog opened after the back stack was popped.
        assertEquals(loading, ShadowDialog.getLatestDialog());

        WishListFragment again = openWishList(home);
        openRowMenu(rows(again), 0);
        ShopTestSupport.pickPopupItem(home, "Remove");
        // Removing the last row must show the empty view and leave the account's backend list at
        // 0.
        AppRunner.waitFor("the empty wishlist", () -> again.getView().findViewById(R.id.sv_wishlist_empty_view).isShown());
        assertEquals(0, backend.wishlistSize(ASHA));
        AppRunner.click(again.getView().findViewById(R.id.tv_wishlist_start_shopping));
        Intent startShopping = AppRunner.nextStartedActivity("start shopping");
        assertEquals("HOME", startShopping.getStringExtra("home_start_view_name"));
    }

    @Test
    public void heartsOnTheProductPageAndOnListRowsAddAndRemoveAtTheStandIn() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);

        openProductPage(home, "1008");
        ImageView heart = pdpHeart(home);
        AppRunner.click(heart);
        // Each tap on the same heart toggles it, and the backend count and toast are checked after
        // each change.
        AppRunner.waitFor("the add at the stand-in", () -> backend.wishlistSize(shopper) == 1);
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast());
        AppRunner.click(heart);
        AppRunner.waitFor("the removal at the stand-in", () -> backend.wishlistSize(shopper) == 0);
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());

        // The listing is opened with the same home_start_view_name extra mechanism, here cat_view
        // with a category value and name.
        Intent category = new Intent(home, HomeActivity.class);
        category.putExtra("home_start_view_name", "cat_view");
        category.putExtra("home_start_view_value", "130");
        category.putExtra("catName", "Audio");
        AppRunner.newIntent(home, category);
        final List<ImageView> hearts = new ArrayList<>();
        AppRunner.waitFor("the listing's hearts", () -> {
            // The list is rebuilt on every poll so it holds only current views, and only hearts
            // that already have a click listener.
            hearts.clear();
            for (ImageView view : ShopTestSupport.find(home.getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
                if (view.getId() == R.id.product_wish_list_image && view.hasOnClickListeners()) {
                    hearts.add(view);
                }
            }
            return !hearts.isEmpty();
        });
        // The first heart found is tapped twice: once to add and once to remove, each confirmed at
        // the backend.
        AppRunner.click(hearts.get(0));
        AppRunner.waitFor("the add from the row", () -> backend.wishlistSize(shopper) == 1);
        AppRunner.click(hearts.get(0));
        AppRunner.waitFor("the removal from the row", () -> backend.wishlistSize(shopper) == 0);
    }

    @Test
    public void aGuestsHeartsOutliveAFreshStartAndReachTheAccountAtSignInFromTheWishList() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        openProductPage(home, "1027");
        AppRunner.click(pdpHeart(home));
        openProductPage(home, "1008");
        AppRunner.click(pdpHeart(home));
        // As a guest, both products must be held by the local WishListFeature, while the backend
        // list for the device id stays empty.
        AppRunner.waitFor("the local wishlist", () -> WishListFeature.getInstance().IsProductExists("1027")
                && WishListFeature.getInstance().IsProductExists("1008"));
        assertEquals("nothing reaches the stand-in", 0, backend.wishlistSize(HS18Application.getInstance().getDevice().getDeviceId()));

        // The list reaches its file a second after the change; then the program starts again.
        Thread.sleep(1500);
        // Nulling the sInstance fields of both classes drops the held objects, so what the
        // restarted screen shows has to come from the stored list.
        ReflectionHelpers.setStaticField(WishListFeature.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WishListService.class, "sInstance", null);
        HomeActivity restarted = AppRunner.startHome();
        WishListFragment wishList = openWishList(restarted);
        List<String> texts = AppRunner.visibleTexts(wishList.getView());
        assertTrue(texts.toString(), texts.contains("Tara Silver Anklets Pair") && texts.contains("Sonic Soundbar 120W"));
        View banner = wishList.getView().findViewById(R.id.wish_list_sign_in_message_container);
        // A signed-out user sees the sign-in banner, and its click starts LoginActivity tagged
        // with Wish_List as its origin.
        assertTrue(banner.isShown());
        AppRunner.click(banner);
        Intent login = AppRunner.nextStartedActivity("the sign-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Wish_List", login.getStringExtra("started_from_class_key"));

        // Signing in there comes back to the wishlist, without the banner, and the account keeps both.
        String shopper = ShopTestSupport.newShopper();
        // LoginActivity is started with the captured intent so its started_from_class_key extra
        // reaches it.
        LoginActivity signIn = AppRunner.start(LoginActivity.class, login);
        ((EditText) signIn.findViewById(R.id.edtUser)).setText(shopper);
        ((EditText) signIn.findViewById(R.id.edtPass)).setText(ShopTestSupport.PASSWORD);
        AppRunner.click(signIn.findViewById(R.id.sign_in_button));
        Intent back = AppRunner.nextStartedActivity("the way back");
        assertEquals("wishListView", back.getStringExtra("home_start_view_name"));
        AppRunner.newIntent(restarted, back);
        // A new fragment instance must replace the old one before the row count of 2 is awaited.
        // Otherwise the old screen could satisfy the wait.
        AppRunner.waitFor("a new wishlist screen", () -> AppRunner.topFragment(restarted) != wishList);
        WishListFragment own = waitForWishList(restarted, 2);
        assertFalse(own.getView().findViewById(R.id.wish_list_sign_in_message_container).isShown());
        texts = AppRunner.visibleTexts(rows(own));
        assertTrue(texts.toString(), texts.contains("Tara Silver Anklets Pair") && texts.contains("Sonic Soundbar 120W"));
        // Both guest items must now be saved on the new account at the backend.
        assertEquals(2, backend.wishlistSize(shopper));
    }

    @Test
    public void theWishListIsSyncedAtLoginAndResetAtLogoutWithItsBadge() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        // With an empty list the menu title carries no count.
        assertEquals("Wishlist", wishListMenu(home).getTitle().toString());

        // Saved on another device before this login.
        String shopper = ShopTestSupport.newShopper();
        // The item is saved to the account through the backend before this device signs in. The
        // checks below expect the sign-in to bring product 1030 into the local list and show a
        // count of 1.
        ShopTestSupport.postFromAnotherDevice(shopper, ShopTestSupport.PASSWORD, "/wishlist/add",
                "productItemInput=%5B%7B%22productId%22%3A%221030%22%7D%5D");
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        AppRunner.waitFor("the badge after login", () -> "Wishlist (1)".equals(wishListMenu(home).getTitle().toString()));
        assertTrue(WishListFeature.getInstance().IsProductExists("1030"));

        // Signing out clears the local list and the badge, while the account's saved item stays at
        // the backend.
        AppRunner.click(home.findViewById(R.id.signout_item));
        AppRunner.waitFor("the badge after logout", () -> "Wishlist".equals(wishListMenu(home).getTitle().toString()));
        assertFalse(WishListFeature.getInstance().IsProductExists("1030"));
        assertEquals("the saved list stays at the stand-in", 1, backend.wishlistSize(shopper));
    }

    @Test
    public void aSoldOutProductStaysInTheWishListWithAMessage() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        String shopper = ShopTestSupport.newShopper();
        ShopTestSupport.postFromAnotherDevice(shopper, ShopTestSupport.PASSWORD, "/wishlist/add",
                "productItemInput=%5B%7B%22productId%22%3A%221014%22%7D%5D");
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        WishListFragment wishList = openWishList(home);
        ListView list = rows(wishList);
        // A move attempt on a sold-out product must show the message and leave both backend counts
        // and the row unchanged.
        openRowMenu(list, ShopTestSupport.rowOf(list, "Aura Embroidered Dupatta"));
        ShopTestSupport.pickPopupItem(home, "Move to cart");
        String message = "Following product is sold out, can not be added to cart: Aura Embroidered Dupatta";
        AppRunner.waitFor("the sold-out message", () -> AppRunner.visibleTexts(home.getWindow().getDecorView()).contains(message));
        assertEquals(1, backend.wishlistSize(shopper));
        assertEquals(0, backend.cartItemCount(shopper));
        assertTrue(AppRunner.visibleTexts(rows(wishList)).contains("Aura Embroidered Dupatta"));
    }

    private static void openProductPage(HomeActivity home, String productId) {
        // The product page is reached by delivering an intent to the running activity rather than
        // by starting a new one.
        Intent intent = new Intent(home, HomeActivity.class);
        intent.putExtra("home_start_view_name", "product_detail");
        intent.putExtra("productId", productId);
        AppRunner.newIntent(home, intent);
    }

    private static ImageView pdpHeart(HomeActivity home) {
        // The heart view may exist before its click listener is attached, so the wait requires
        // both.
        AppRunner.waitFor("the product page's heart", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && home.findViewById(R.id.iv_pdp_wish_list_image) != null
                && home.findViewById(R.id.iv_pdp_wish_list_image).hasOnClickListeners());
        return home.findViewById(R.id.iv_pdp_wish_list_image);
    }

    private static MenuItem wishListMenu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_wishlist_icon);
    }

    private static WishListFragment openWishList(HomeActivity home) {
        // onOptionsItemSelected must report the item as handled. A row count of -1 skips the count
        // check.
        assertTrue(home.onOptionsItemSelected(wishListMenu(home)));
        return waitForWishList(home, -1);
    }

    private static WishListFragment waitForWishList(HomeActivity home, int rows) {
        AppRunner.waitFor("the wishlist", () -> {
            Fragment top = AppRunner.topFragment(home);
            // The spinner must not be VISIBLE, so rows are counted only once loading has finished.
            return top instanceof WishListFragment && top.getView() != null
                    && top.getView().findViewById(R.id.progress_bar_animated).getVisibility() != View.VISIBLE
                    && (rows < 0 || rows((WishListFragment) top).getAdapter().getCount() == rows);
        });
        return (WishListFragment) AppRunner.topFragment(home);
    }

    private static ListView rows(WishListFragment wishList) {
        return wishList.getView().findViewById(R.id.lv_wish_list_view);
    }

    private static void openRowMenu(ListView list, int row) {
        // row is a child index, not an adapter position. The click goes to the row's price view,
        // which is expected to open the row menu.
        AppRunner.click(list.getChildAt(row).findViewById(R.id.wish_list_context_price_view));
    }
}
