package com.lorretia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.fragments.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/**
 * The cart jobs: its screen, quantity changes and removal, the move of a row to the wishlist and
 * the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    /**
     * Seeded user whose cart already holds the speaker that the first test expects; the password
     * is given at each login.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    /**
     * The 1000dp height, taller than Robolectric's default of 470dp, leaves room for three item
     * rows and the summary texts, which the assertions can only read from laid-out views.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void cartScreenShowsItemsPricesAndNotesAndOpensAProduct() {
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        // Besides her saved speaker: a watch on flash sale and a car with 3 left.
        ShopTestSupport.addToCart("102801", 2499);
        ShopTestSupport.addToCart("103302", 1499);
        CartFragment cart = openCart(home);
        List<String> texts = AppRunner.visibleTexts(cart.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Beat Mini Bluetooth Speaker",
                "Chrono Analog Steel Watch", "Zoom Remote Control Car", "Qty: 1", "Only 3 items left",
                "You will save R 4900 on this order", "Tax free", "Free", "R 5597", "Proceed to Checkout")));
        // The countdown text changes with time, so only its fixed prefix is matched.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Hurry! The sale price ends in ")));
        // Three items in the cart give the title "Cart (3)".
        assertEquals("Cart (3)", cartMenu(home).getTitle().toString());

        // The speaker's row is found by its text, so the click works whatever order the rows come
        // in; it must open product page 1007.
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        int speaker = ShopTestSupport.rowOf(list, "Beat Mini Bluetooth Speaker");
        list.performItemClick(list.getChildAt(speaker), speaker, 0);
        AppRunner.waitForProductPage(home, "1007");
    }

    @Test
    public void quantityChangeAndRemovalReachTheStandIn() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        ShopTestSupport.addToCart("103101", 249);
        ShopTestSupport.addToCart("102201", 499);
        CartFragment cart = openCart(home);
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        assertEquals(2, list.getAdapter().getCount());

        openRowMenu(list, ShopTestSupport.rowOf(list, "Learn Yoga in 30 Days"));
        ShopTestSupport.pickPopupItem(home, "Edit Quantity");
        // The editor is a dialog, so ShadowDialog's latest dialog is the one to drive; one tap on
        // increase takes 1 to 2.
        Dialog edit = ShadowDialog.getLatestDialog();
        AppRunner.click(edit.findViewById(R.id.addCart_popup_quantity_increase_iv));
        AppRunner.click(edit.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the new quantity", () -> AppRunner.visibleTexts(cart.getView()).contains("Qty: 2"));

        openRowMenu(list, ShopTestSupport.rowOf(list, "FitCore Yoga Mat 6mm"));
        ShopTestSupport.pickPopupItem(home, "Remove");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The removal is confirmed through the dialog's negative button, after which the adapter
        // count must drop from 2 to 1.
        AppRunner.click(confirm.findViewById(R.id.negativeActionButton));
        AppRunner.waitFor("the removal", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, backend.cartItemCount(shopper));
        assertEquals("Cart (1)", cartMenu(home).getTitle().toString());
        // 2 x 249 is below the free-shipping amount: the note shows and the total leaves shipping out.
        List<String> texts = AppRunner.visibleTexts(cart.getView());
        assertTrue(texts.toString(), texts.contains("Shipping charges will be added to this order."));
        assertTrue(texts.toString(), texts.contains("R 498"));
    }

    /**
     * Decrease is disabled at quantity 1, OK with an unchanged quantity closes the editor and
     * leaves it at 1, and increase stops at 3.
     */
    @Test
    public void theQuantityEditorKeepsToItsLimitsAndAnUnchangedQuantitySendsNothing() throws Exception {
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ShopTestSupport.newShopper(), ShopTestSupport.PASSWORD);
        ShopTestSupport.addToCart("102101", 1299);
        CartFragment cart = openCart(home);
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        int clock = ShopTestSupport.rowOf(list, "Lumina Wall Clock Vintage");

        openRowMenu(list, clock);
        ShopTestSupport.pickPopupItem(home, "Edit Quantity");
        Dialog edit = ShadowDialog.getLatestDialog();
        TextView quantity = edit.findViewById(R.id.addCart_popup_quantity_tv);
        assertFalse("no quantity below 1", edit.findViewById(R.id.addCart_popup_quantity_decrease_iv).isEnabled());
        AppRunner.click(edit.findViewById(R.id.positiveActionButton));
        assertFalse("an unchanged quantity just closes the editor", edit.isShowing());
        assertEquals("1", quantity.getText().toString());

        openRowMenu(list, clock);
        ShopTestSupport.pickPopupItem(home, "Edit Quantity");
        Dialog again = ShadowDialog.getLatestDialog();
        View increase = again.findViewById(R.id.addCart_popup_quantity_increase_iv);
        // At most four taps, stopping once increase turns disabled: from 1, two taps reach 3 and
        // disable it, so the third pass ends the loop. Reading "3" with increase disabled
        // therefore shows the cap, not the number of taps.
        for (int i = 0; i < 4 && increase.isEnabled(); i++) {
            AppRunner.click(increase);
        }
        assertEquals("3", ((TextView) again.findViewById(R.id.addCart_popup_quantity_tv)).getText().toString());
        assertFalse("at most 3 of this item per order", increase.isEnabled());
        AppRunner.click(again.findViewById(R.id.positiveActionButton));
        // The clock's row is looked up by its text again, so the wait reads whichever child shows
        // it after the update.
        AppRunner.waitFor("the new quantity", () -> AppRunner.visibleTexts(list.getChildAt(ShopTestSupport.rowOf(list, "Lumina Wall Clock Vintage"))).contains("Qty: 3"));
    }

    /**
     * Logging out first makes the test start as a guest with an empty cart. The empty view must
     * show, the checkout button must not, and start shopping must launch HomeActivity again with
     * home_start_view_name set to HOME.
     */
    @Test
    public void anEmptyCartOffersStartShopping() throws Exception {
        ShopTestSupport.logOut();
        HomeActivity home = AppRunner.startHome();
        CartFragment cart = openCart(home);
        assertTrue(cart.getView().findViewById(R.id.empty_list).isShown());
        assertFalse(cart.getView().findViewById(R.id.cart_checkout_button).isShown());
        AppRunner.click(cart.getView().findViewById(R.id.cart_shopping_button_empty_view));
        Intent home2 = AppRunner.nextStartedActivity("start shopping");
        assertEquals(HomeActivity.class.getName(), home2.getComponent().getClassName());
        assertEquals("HOME", home2.getStringExtra("home_start_view_name"));
    }

    @Test
    public void cartBadgeFollowsTheStandInsCount() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        // A new shopper's cart is empty, so the title carries no count.
        AppRunner.waitFor("the badge after login", () -> "Cart".equals(cartMenu(home).getTitle().toString()));

        // The same user adds an item on another device; back on the home feed the badge follows.
        ShopTestSupport.postFromAnotherDevice(shopper, ShopTestSupport.PASSWORD, "/cart/add",
                "itemId=102401&itemQty=1&dataSource=PDP");
        assertEquals(1, backend.cartItemCount(shopper));
        assertTrue(home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_wishlist_icon)));
        AppRunner.waitFor("the wishlist", () -> !(AppRunner.topFragment(home) instanceof HomeFragment));
        home.onBackPressed();
        AppRunner.waitFor("the badge on the home feed", () -> "Cart (1)".equals(cartMenu(home).getTitle().toString()));

        // The home feed hands its count over from a worker thread once the screen is laid out.
        View root = home.getWindow().getDecorView();
        // Idles the main looper 20ms at a time, for up to 100 rounds or 2 seconds of simulated
        // time, until no layout is pending, so the worker's call lands on a laid-out screen.
        for (int i = 0; i < 100 && root.isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A one-slot array carries any error out of the lambda; join makes the worker's write
        // visible to the read below.
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                // Called off the main thread; any throwable, such as a wrong-thread view error, is
                // caught and fails the assertion below with its text.
                home.updateCartCount(5);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(String.valueOf(thrown[0]), thrown[0]);
        AppRunner.waitFor("the badge", () -> "Cart (5)".equals(cartMenu(home).getTitle().toString()));
    }

    /**
     * The toolbar's cart menu item; its title is the badge that the tests read.
     */
    static MenuItem cartMenu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cart_icon);
    }

    /**
     * Opens the cart through the activity's own menu handling. It returns the cart only once it is
     * the top fragment and its progress dialog is no longer showing; mProgressDialog can be read
     * directly because this class shares CartFragment's package.
     */
    static CartFragment openCart(HomeActivity home) {
        assertTrue(home.onOptionsItemSelected(cartMenu(home)));
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment
                && !((CartFragment) AppRunner.topFragment(home)).mProgressDialog.isShowing());
        return (CartFragment) AppRunner.topFragment(home);
    }

    /**
     * Taps the row's dots icon, which brings up the popup menu that pickPopupItem then searches.
     */
    static void openRowMenu(ListView list, int row) {
        AppRunner.click(list.getChildAt(row).findViewById(R.id.dots));
    }
}
