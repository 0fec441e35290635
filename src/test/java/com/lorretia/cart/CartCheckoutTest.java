/*
 * Runs cart scenarios through the real screens: items go into a new shopper's cart through
 * ShopTestSupport, the backend's stock is changed, and opening the cart shows the out-of-stock
 * dialog, whose buttons move the items to the wishlist or remove them. The backend's cart and
 * wishlist counts are checked alongside the list on screen. Checkout is followed through the
 * intents it starts, with results fed back to the home activity so it can continue after a login
 * or an address pick.
 */
package com.lorretia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.components.OOSDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStandIn;

/**
 * Out-of-stock items in the cart, moves from the cart to the wishlist, and the way to checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    /**
     * Fixed account that already has an address, so its checkout goes straight to
     * CheckoutActivity.
     */
    private static final String ASHA = "asha.rao@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Test
    public void outOfStockItemsAreRemovedOrMovedToTheWishList() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        // A new shopper for each test, so the cart and wishlist counts belong to this test alone.
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        ShopTestSupport.addToCart("100201", 9999);
        ShopTestSupport.addToCart("101301", 699);
        ShopTestSupport.addToCart("102701", 899);
        // Stock drops to zero only after the items are in the cart, so the cart holds three items
        // and two of them are now out of stock.
        backend.setStock("100201", 0);
        backend.setStock("101301", 0);

        CartFragment cart = CartJobsTest.openCart(home);
        OOSDialog oos = (OOSDialog) ShadowDialog.getLatestDialog();
        assertTrue(oos.isShowing());
        // The dialog lists exactly the two out-of-stock items, and each row's text ends with a
        // newline.
        List<String> texts = AppRunner.visibleTexts(oos.findViewById(R.id.lv_oos_items));
        assertEquals(2, texts.size());
        assertTrue(texts.toString(), texts.contains("Zeta Neo 4G Mobile 32 GB\n"));
        assertTrue(texts.toString(), texts.contains("Saanvi Printed Kurti\n"));
        // Moves both listed items at once: the cart drops from 3 to 1 and the wishlist gains 2.
        // The wait also needs the progress dialog to be gone, so the list has been redrawn before
        // it is counted.
        AppRunner.click(oos.findViewById(R.id.tv_oos_add_to_wishlist));
        AppRunner.waitFor("the move to the wishlist", () -> backend.cartItemCount(shopper) == 1
                && !cart.mProgressDialog.isShowing());
        assertEquals(2, backend.wishlistSize(shopper));
        assertFalse(oos.isShowing());
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        assertEquals(1, list.getAdapter().getCount());

        backend.setStock("102701", 0);
        // Leaving and reopening the cart loads it again, so the item that has just gone out of
        // stock is found.
        home.onBackPressed();
        CartFragment again = CartJobsTest.openCart(home);
        OOSDialog second = (OOSDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, AppRunner.visibleTexts(second.findViewById(R.id.lv_oos_items)).size());
        // Removing moves nothing: the cart drops to 0 and the wishlist stays at 2.
        AppRunner.click(second.findViewById(R.id.tv_oos_remove_products));
        AppRunner.waitFor("the removal", () -> backend.cartItemCount(shopper) == 0);
        AppRunner.waitFor("the empty cart", () -> again.getView().findViewById(R.id.cart_shopping_button_empty_view).isShown());
        assertEquals(2, backend.wishlistSize(shopper));
    }

    @Test
    public void aCartRowMovesToTheWishList() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        ShopTestSupport.addToCart("103001", 399);
        ShopTestSupport.addToCart("103201", 1199);
        CartFragment cart = CartJobsTest.openCart(home);
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        // Finds the row by its title, so the test does not depend on the order of the list.
        CartJobsTest.openRowMenu(list, ShopTestSupport.rowOf(list, "The Art of Home Cooking"));
        ShopTestSupport.pickPopupItem(home, "Move to Wishlist");
        AppRunner.waitFor("the move", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, backend.cartItemCount(shopper));
        assertEquals(1, backend.wishlistSize(shopper));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Both remaining items are in stock, so a move must not bring up the out-of-stock dialog.
        assertFalse("no out-of-stock dialog after a move", latest instanceof OOSDialog && latest.isShowing());
        assertTrue(AppRunner.visibleTexts(cart.getView()).contains("Proceed to Checkout"));
    }

    @Test
    public void checkoutGoesToCheckoutOrToTheAddressListAndAsksForLoginFirst() throws Exception {
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        CartFragment cart = CartJobsTest.openCart(home);
        AppRunner.click(cart.getView().findViewById(R.id.cart_checkout_button));
        Intent checkout = AppRunner.nextStartedActivity("checkout");
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout intent carries the id of the cart being checked out.
        assertFalse(checkout.getStringExtra("cart_id").isEmpty());

        // The session ends while the cart is on screen: checkout asks for a login first.
        ProfileFeature.getInstance().doErrorLogout();
        // With no session the same button starts LoginActivity instead, marks it as started from
        // the cart and shows a toast.
        AppRunner.click(cart.getView().findViewById(R.id.cart_checkout_button));
        Intent login = AppRunner.nextStartedActivity("the login");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Cart", login.getStringExtra("started_from_class_key"));
        assertEquals("Please sign in to continue.", ShadowToast.getTextOfLatestToast());
        AppRunner.login(ASHA, "Secret@123");
        // Delivers a successful login result to the home activity, as if LoginActivity had
        // finished; the cart then starts checkout on its own.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
        Intent afterLogin = AppRunner.nextStartedActivity("checkout after the login");
        assertEquals(CheckoutActivity.class.getName(), afterLogin.getComponent().getClassName());

        // A user without an address picks one first, then goes on to checkout.
        AppRunner.login(ShopTestSupport.newShopper(), ShopTestSupport.PASSWORD);
        ShopTestSupport.addToCart("103101", 249);
        // Closes the open cart so the one opened next holds the newly added item.
        home.onBackPressed();
        CartFragment newCart = CartJobsTest.openCart(home);
        // This shopper has no address, so checkout first opens the address list with the checkout
        // flag set and the billing flag off.
        AppRunner.click(newCart.getView().findViewById(R.id.cart_checkout_button));
        Intent addresses = AppRunner.nextStartedActivity("the address list");
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        assertTrue(addresses.getBooleanExtra("checkout", false));
        assertFalse(addresses.getBooleanExtra("billing_address", true));
        // The address list's result with code 12 lets the cart go on to checkout.
        shadowOf(home).receiveResult(addresses, 12, new Intent());
        Intent afterAddress = AppRunner.nextStartedActivity("checkout after the address");
        assertEquals(CheckoutActivity.class.getName(), afterAddress.getComponent().getClassName());
    }
}
