/*
 * Drives the app's buying flows under Robolectric and checks each one both on screen (toasts,
 * dialogs, started intents, the toolbar's cart badge) and in the backend that AppRunner exposes
 * (cart quantities, notify-me e-mail lists). The flows are: adding an option to the cart from the
 * product page, buy now with and without a session, notify-me by e-mail, and the add-to-cart popup
 * opened from home and recently viewed tiles. A session carries over between tests, so every test
 * starts signed out and signs in itself where it needs an account. Once per class, the backend is
 * touched and the process-wide proxy selector from ProductPageTest is installed. Helpers find the
 * option picker, the tile that holds a title, and the popup that tile opens.
 */
package com.lorretia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.cart.CartFragment;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.EmailNotifyDialog;
import com.lorretia.ui.components.SelectOptionDialog;
import com.lorretia.ui.controllers.ProfileActivityController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying from the product page and from the add-to-cart popup of lists and tiles: add to cart,
 * buy now, notify me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProductBuyTest {
    /**
     * Account e-mails used both to sign in and as keys when querying the backend's carts and
     * notify-me lists.
     */
    private static final String ASHA = "asha.rao@mail.example";
    private static final String VIKRAM = "vikram.s@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
        // Replaces the JVM's default ProxySelector for every test that runs after this one, not
        // only for this class.
        ProductPageTest.keepOffOutsideHosts();
    }

    @Before
    public void signOut() {
        signOutIfSignedIn();
    }

    @Test
    public void addToCartPutsTheChosenItemInTheServersCart() {
        AppRunner.login(ASHA, "Secret@123");
        // The count is taken first so the check is relative to whatever this account's cart
        // already holds from earlier runs; with 3 items before, it expects 4 after and a badge
        // reading "Cart (4)".
        int before = AppRunner.backend().cartItemCount(ASHA);
        HomeActivity home = AppRunner.openProductPage("1002");
        AppRunner.click(home.findViewById(R.id.button_add_to_cart));
        // Adding to the cart first opens the option picker, and the first row is the one the
        // backend records as item 100201.
        pickOption(home, 0);
        // The add is asynchronous, so the test waits on the backend's cart rather than asserting
        // at once.
        AppRunner.waitFor("the item in the cart", () -> AppRunner.backend().cartQuantity(ASHA, "100201") == 1);
        assertEquals(before + 1, AppRunner.backend().cartItemCount(ASHA));
        assertEquals("Product added to cart", ShadowToast.getTextOfLatestToast());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The badge is updated separately from the toast, so it gets its own wait on the menu
        // item's title.
        AppRunner.waitFor("the cart badge", () -> ("Cart (" + (before + 1) + ")").equals(
                menu.findItem(R.id.menu_cart_icon).getTitle().toString()));
    }

    @Test
    public void buyNowSignsInFirstThenGoesToTheAddressListOrToCheckout() {
        // No one is signed in here, so buy now must stop at the sign-in screen first.
        HomeActivity home = AppRunner.openProductPage("1003");
        AppRunner.click(home.findViewById(R.id.button_pdp_buy_now));
        Intent login = AppRunner.nextStartedActivity("the sign-in screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra tells the sign-in screen which flow started it; the popup flows below expect
        // different values.
        assertEquals("PDP", login.getStringExtra("started_from_class_key"));
        assertEquals("Please sign in to continue.", ShadowToast.getTextOfLatestToast());
        // The value AppRunner.signIn returns is delivered as the result code for the sign-in
        // intent, which resumes buy now on the product page.
        shadowOf(home).receiveResult(login, AppRunner.signIn(login, VIKRAM, "Vikram@123"), null);
        Intent addresses = AppRunner.nextStartedActivity("the address list");
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        assertTrue(addresses.getBooleanExtra("checkout", false));

        // With ASHA signed in before the tap, buy now goes straight to checkout as a quick buy and
        // carries a non-empty cart id.
        AppRunner.login(ASHA, "Secret@123");
        AppRunner.click(home.findViewById(R.id.button_pdp_buy_now));
        Intent checkout = AppRunner.nextStartedActivity("checkout");
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("is_quick_buy", false));
        assertFalse(checkout.getStringExtra("cart_id").isEmpty());
    }

    @Test
    public void notifyMeKeepsTheAddressOnTheServerAfterSigningIn() {
        HomeActivity home = AppRunner.openProductPage("1005");
        // On this product the buy-now button serves as the notify-me button, as its label shows.
        TextView notify = (TextView) home.findViewById(R.id.button_pdp_buy_now);
        assertEquals("Notify Me", notify.getText().toString());
        AppRunner.click(notify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.email_invoice_edit_box);
        // Signed out, the notify dialog opens with an empty e-mail box.
        assertEquals("", email.getText().toString());
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // An empty address is refused with a toast, and the dialog stays open for another try.
        assertTrue(dialog.isShowing());

        email.setText("someone@mail.example");
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        Intent login = AppRunner.nextStartedActivity("the sign-in screen");
        // A valid address still needs a session, and the sign-in screen is told it came from the
        // add-to-cart flow.
        assertEquals("ADD_TO_CART", login.getStringExtra("started_from_class_key"));
        AppRunner.signIn(login, ASHA, "Secret@123");
        // The wait checks for ASHA's address, not the one typed, so the request is sent for the
        // signed-in account.
        AppRunner.waitFor("the notify-me request", () -> AppRunner.backend().notifyMeEmails("1005").contains(ASHA));

        // Signed in now, the same request is answered from what the app remembers.
        AppRunner.click(notify);
        Dialog again = ShadowDialog.getLatestDialog();
        // Signed in, the dialog is filled in with the account's own address.
        assertEquals(ASHA, ((EditText) again.findViewById(R.id.email_invoice_edit_box)).getText().toString());
        AppRunner.click(again.findViewById(R.id.positiveActionButton));
        assertEquals("You have already asked to be notified when this product is available.",
                ShadowToast.getTextOfLatestToast());
        // Exactly one entry remains, so the repeated request did not add a duplicate.
        assertEquals(1, AppRunner.backend().notifyMeEmails("1005").size());
    }

    @Test
    public void buyNowOnASoldOutOptionAsksToNotifyInsteadOfBuying() {
        AppRunner.login(ASHA, "Secret@123");
        HomeActivity home = AppRunner.openProductPage("1002");
        // Buy now on a product with options first opens the option picker.
        AppRunner.click(home.findViewById(R.id.button_pdp_buy_now));
        // Gold is sold out: picking it turns the page to notify mode, and the tap asks for the
        // e-mail to notify rather than starting a purchase.
        pickOption(home, 1);
        assertEquals("Notify Me", ((TextView) home.findViewById(R.id.button_pdp_buy_now)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no notify-me dialog", dialog instanceof EmailNotifyDialog && dialog.isShowing());
        assertEquals(ASHA, ((EditText) dialog.findViewById(R.id.email_invoice_edit_box)).getText().toString());
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the notify-me request", () -> AppRunner.backend().notifyMeEmails("1002").contains(ASHA));
        // No activity was started, so nothing moved toward checkout.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void thePopupOfATileAddsTheChosenQuantityAndSendsARepeatToTheCart() {
        AppRunner.login(VIKRAM, "Vikram@123");
        HomeActivity home = AppRunner.startHome();
        Dialog popup = openPopup(home, "Saanvi Silk Saree");
        GridView items = (GridView) popup.findViewById(R.id.addCart_item_ll);
        // The popup's grid offers two options; child index 1 matches position 1 only because the
        // grid is not scrolled.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getChildAt(1), 1, 0);
        AppRunner.click(popup.findViewById(R.id.addCart_popup_quantity_increase_iv));
        // One tap on the increase button raises the quantity from 1 to 2.
        assertEquals("2", ((TextView) popup.findViewById(R.id.addCart_popup_quantity_tv)).getText().toString());
        ((EditText) popup.findViewById(R.id.addtocart_check_delivery_editText)).setText("400001");
        AppRunner.click(popup.findViewById(R.id.button_add_edit_pin_go));
        TextView delivery = (TextView) popup.findViewById(R.id.add_to_cart_delivery_msg);
        AppRunner.waitFor("the delivery answer", () -> delivery.getVisibility() == View.VISIBLE);
        // The popup checks delivery for the typed pincode before anything is added.
        assertEquals("Delivery in 2-4 days to 400001", delivery.getText().toString());
        AppRunner.click(popup.findViewById(R.id.add_to_cart_add_button));
        // The add is done once the backend holds the quantity of 2 and the popup has closed
        // itself.
        AppRunner.waitFor("the items in the cart", () -> AppRunner.backend().cartQuantity(VIKRAM, "101202") == 2
                && !popup.isShowing());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The badge reads 1 although the quantity is 2, so it counts distinct items, and this
        // account's cart is expected to hold only this one.
        AppRunner.waitFor("the cart badge", () -> "Cart (1)".equals(menu.findItem(R.id.menu_cart_icon).getTitle().toString()));

        Dialog repeat = openPopup(home, "Saanvi Silk Saree");
        GridView again = (GridView) repeat.findViewById(R.id.addCart_item_ll);
        again.performItemClick(again.getChildAt(1), 1, 0);
        AppRunner.click(repeat.findViewById(R.id.add_to_cart_add_button));
        // Adding the same option again opens a different dialog instead of adding, so the test
        // waits for the latest dialog to change.
        AppRunner.waitFor("the already-in-cart answer", () -> ShadowDialog.getLatestDialog() != repeat);
        Dialog goToCart = ShadowDialog.getLatestDialog();
        AppRunner.click(goToCart.findViewById(R.id.positiveActionButton));
        // Its positive button takes the user to the cart screen.
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment);
        // The quantity is still 2, so the repeat did not add more.
        assertEquals(2, AppRunner.backend().cartQuantity(VIKRAM, "101202"));
    }

    @Test
    public void thePopupBuysNowAfterSigningInAndAsksToNotifyForASoldOutProduct() {
        HomeActivity home = AppRunner.startHome();
        Dialog popup = openPopup(home, "ChefMate Non-Stick Cookware Set 5 pcs");
        AppRunner.click(popup.findViewById(R.id.add_to_cart_buy_now_button));
        Intent login = AppRunner.nextStartedActivity("the sign-in screen");
        // The popup's buy-now reports a flow of its own to the sign-in screen.
        assertEquals("ADD_TO_CART_QUICK_BUY", login.getStringExtra("started_from_class_key"));
        shadowOf(home).receiveResult(login, AppRunner.signIn(login, VIKRAM, "Vikram@123"), null);
        Intent addresses = AppRunner.nextStartedActivity("the address list");
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());

        // Opening this product's page directly puts it in the recently viewed list used below.
        home.showPdp("1014", null, 0, null, "HOME");
        AppRunner.waitFor("the product page", () -> AppRunner.visibleTexts(container(home)).contains("Product code: 1014"));
        home.startRecentlyViewedFragment();
        AppRunner.waitFor("the recently viewed screen", () -> AppRunner.topFragment(home) instanceof RecentlyViewedFragment
                && ((GridView) home.findViewById(R.id.recent_view_vertical_grid)).getChildCount() > 0);
        GridView recent = (GridView) home.findViewById(R.id.recent_view_vertical_grid);
        // The first tile of the recently viewed grid has its own buy/notify button, which opens
        // the same kind of popup.
        AppRunner.click(recent.getChildAt(0).findViewById(R.id.buy_notify_button_view));
        Dialog soldOut = ShadowDialog.getLatestDialog();
        // For a sold-out product both the notify layout and the details must be shown before the
        // notify tap means anything.
        AppRunner.waitFor("the popup's details", () -> soldOut.findViewById(R.id.add_to_cart_notify_layout).getVisibility() == View.VISIBLE
                && soldOut.findViewById(R.id.add_to_cart_detail_layout).getVisibility() == View.VISIBLE);
        AppRunner.click(soldOut.findViewById(R.id.add_to_cart_notify_tv));
        TextView message = (TextView) soldOut.findViewById(R.id.add_to_cart_notifyMessage_tv);
        AppRunner.waitFor("the notify-me answer", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("We will notify you when Aura Embroidered Dupatta is available.", message.getText().toString());
        // The session from the earlier sign-in is still active, so the request is recorded for
        // VIKRAM without asking for an address.
        assertTrue(AppRunner.backend().notifyMeEmails("1014").contains(VIKRAM));
    }

    // ------------------------------------------------------------------ helpers

    /** The app keeps its session in a database that outlives one test: sign out as the app does. */
    static void signOutIfSignedIn() {
        // The controller reads the stored session, so sign-out follows the same path the app
        // itself uses.
        ProfileActivityController profile = new ProfileActivityController();
        if (!profile.isUserLoggedIn()) {
            return;
        }
        // A one-element array lets the anonymous callback set a flag, since a captured local must
        // be effectively final.
        final boolean[] done = new boolean[1];
        profile.logoutUser(new ICallback<String, String>() {
            @Override
            public void success(String userId) {
                done[0] = true;
            }

            @Override
            public void failure(String error) {
                // Failure also ends the wait, so a failed sign-out does not block the test until
                // waitFor gives up.
                done[0] = true;
            }
        }, profile.getUserId());
        AppRunner.waitFor("the sign-out", () -> done[0]);
    }

    private static ViewGroup container(HomeActivity home) {
        // Root of the home screen's fragments, searched for tiles and texts.
        return (ViewGroup) home.findViewById(R.id.home_activity_container);
    }

    /** Picks a row of the option dialog the page has opened. */
    private static void pickOption(HomeActivity home, int row) {
        // The page shows the picker as a fragment under this tag; null means no picker is open,
        // and the assertion fails there.
        SelectOptionDialog picker = (SelectOptionDialog) home.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(picker);
        ListView rows = (ListView) picker.getDialog().findViewById(R.id.lv_options_list);
        // Child index equals row position only while the list is unscrolled.
        rows.performItemClick(rows.getChildAt(row), row, 0);
        // The picked option only takes effect on the page once the picker fragment is removed.
        AppRunner.waitFor("the picker to close", () -> home.getSupportFragmentManager().findFragmentByTag("") == null);
    }

    /** Taps the add-to-cart button of a home tile and waits for the popup's details. */
    private static Dialog openPopup(HomeActivity home, String title) {
        View tile = tileOf(container(home), title);
        AppRunner.click(tile.findViewById(R.id.buy_notify_button_view));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup loads its details asynchronously, and the title check makes sure the details
        // shown belong to the tapped tile.
        AppRunner.waitFor("the popup's details", () -> popup.findViewById(R.id.add_to_cart_detail_layout).getVisibility() == View.VISIBLE
                && title.equals(((TextView) popup.findViewById(R.id.add_to_cart_title)).getText().toString()));
        return popup;
    }

    /** The tile that shows the title and has an add-to-cart button. */
    private static View tileOf(View view, String title) {
        // Depth-first search; the first TextView whose text equals the title exactly is taken as
        // the tile's label.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(title)) {
            View tile = view;
            // findViewById also searches the view itself, so the climb stops at the nearest
            // ancestor that contains an add-to-cart button.
            while (tile.findViewById(R.id.buy_notify_button_view) == null) {
                tile = (View) tile.getParent();
            }
            return tile;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tileOf(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when this subtree has no matching label.
        return null;
    }

}
