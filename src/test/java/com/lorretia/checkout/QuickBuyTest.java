/*
 * Robolectric tests that drive the shop's screens and then check both the views and the backend's
 * records for the logged-in account. The framework launches no activity here. Each step reads the
 * next started intent, starts that activity itself through AppRunner, and hands results back with
 * receiveResult, so the steps must run in the order written. The first test goes from a home
 * tile's popup straight to checkout. The second sends an account with no address through the
 * address list and add form from the product page and from the cart, then adds a billing address
 * at checkout.
 */
package com.lorretia.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddAddressActivity;
import com.lorretia.address.AddressListActivity;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.cart.CartFragment;
import com.lorretia.entities.City;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendStandIn;

/**
 * Quick buy through the home screen and checkout for a user with no saved address: the
 * address list from the product page and the cart, the checkout variants of the add form
 * and the billing address added at checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuickBuyTest {
    /**
     * One login per test. The second test asserts that its account ends with exactly one saved
     * address, so that account must start with none.
     */
    private static final String ASHA = "asha.rao@mail.example";
    private static final String VIKRAM = "vikram.s@mail.example";
    /**
     * Shared by every test in the class and set once before any of them runs. Both tests read it
     * to check what the app sent to the server.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = AppRunner.backend();
    }

    /**
     * Collects the visible strings of the whole window. Callers test them with List.contains,
     * which matches whole strings only, so an expected text must equal a visible text exactly,
     * including any trailing space.
     */
    private static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Fails unless the intent targets CheckoutActivity, then starts it and waits until it can be
     * read. A non-null order alone does not mean the summary is drawn, so the wait also needs the
     * "Amount Payable" label on screen.
     */
    private static CheckoutActivity openCheckout(Intent intent) {
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        CheckoutActivity checkout = AppRunner.start(CheckoutActivity.class, intent);
        AppRunner.waitFor("the order summary", () -> checkout.getOrder() != null && texts(checkout).contains("Amount Payable"));
        return checkout;
    }

    @Test
    public void buyNowInTheAddToCartPopupChecksOutThatItemAlone() {
        AppRunner.login(ASHA, "Secret@123");
        HomeActivity home = AppRunner.startHome();
        // The cart's line count is taken before buy now so that the last assertion can show that
        // buy now left the cart unchanged.
        int cartLines = sBackend.cartItemCount(ASHA);
        // A home tile's add-to-cart opens the popup for its product.
        home.getHomeController().getAddToCartButtonCallback().getAddCartItem("1006", "Beat Pro Wireless Headphones");
        // The popup is looked up again on each poll because the latest dialog can change while it
        // loads. Waiting for the buy now button to be shown, not just to exist, keeps the click
        // from landing on a hidden view.
        AppRunner.waitFor("the popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_to_cart_buy_now_button) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_to_cart_buy_now_button).isShown());
        Dialog popup = ShadowDialog.getLatestDialog();
        AppRunner.click(popup.findViewById(R.id.add_to_cart_buy_now_button));
        Intent intent = AppRunner.nextStartedActivity("checkout");
        // The intent must be flagged as a quick buy; checkout is then expected to order the
        // popup's item alone.
        assertTrue(intent.getBooleanExtra("is_quick_buy", false));
        CheckoutActivity checkout = openCheckout(intent);
        assertTrue(texts(checkout).contains("Beat Pro Wireless Headphones"));
        // The open order's items string holds a single entry with quantity 1, so nothing from the
        // cart was added to it.
        assertEquals("100601 x 1", sBackend.openOrder(ASHA).get("items"));
        // Equal to the count taken before, so buy now did not add the item to the cart.
        assertEquals(cartLines, sBackend.cartItemCount(ASHA));
    }

    /**
     * Fills a started add-address form and saves it. It first waits for the state spinner's
     * adapter, since typing before the form has loaded would be pointless. It then sets the fixed
     * name and phone with the given street line, sends the pincode, and waits until the city
     * spinner selects the city whose description equals the city argument. Only then does it press
     * done and wait for the form to finish. Callers check the backend right after this returns.
     */
    private static void fillAddress(Activity form, String line, String pin, String city) {
        AppRunner.waitFor("the states", () -> ((Spinner) form.findViewById(R.id.address_state_name_s)).getAdapter() != null);
        ((EditText) form.findViewById(R.id.et_profile_first_name)).setText("Vikram");
        ((EditText) form.findViewById(R.id.et_profile_last_name)).setText("Singh");
        ((EditText) form.findViewById(R.id.address_contact_et)).setText("9876500002");
        ((EditText) form.findViewById(R.id.address_address_et)).setText(line);
        EditText pinField = form.findViewById(R.id.address_pin_et);
        pinField.setText(pin);
        // Presses done on the pin field as the keyboard would; the wait below then expects the
        // spinner to settle on the pincode's city.
        pinField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Spinner cities = form.findViewById(R.id.address_city_name_s);
        AppRunner.waitFor("the city of the pincode", () -> cities.getSelectedItem() != null
                && city.equals(((City) cities.getSelectedItem()).getDescription()));
        AppRunner.click(form.findViewById(R.id.done_button));
        // The form finishing is the sign that the address was saved. The backend assertions that
        // follow this call rely on that.
        AppRunner.waitFor("the saved address", form::isFinishing);
    }

    @Test
    public void aUserWithoutAnAddressAddsOneAndABillingAddressAtCheckout() {
        AppRunner.login(VIKRAM, "Vikram@123");
        HomeActivity home = AppRunner.startHome();

        // The product page's buy now asks for an address first; the list, being empty, opens the
        // add form, and backing out of it leaves the list too.
        home.showPdp("1007", null, "SEARCH");
        // The buy now button is enabled only once the product page has loaded, so the wait needs
        // the fragment and an enabled, shown button together.
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && home.findViewById(R.id.button_pdp_buy_now) != null && home.findViewById(R.id.button_pdp_buy_now).isEnabled()
                && home.findViewById(R.id.button_pdp_buy_now).isShown());
        AppRunner.click(home.findViewById(R.id.button_pdp_buy_now));
        Intent fromPdp = AppRunner.nextStartedActivity("the address list");
        assertEquals(AddressListActivity.class.getName(), fromPdp.getComponent().getClassName());
        // The list is told that it serves a checkout.
        assertTrue(fromPdp.getBooleanExtra("checkout", false));
        AddressListActivity emptyList = AppRunner.start(AddressListActivity.class, fromPdp);
        // With no saved address, the list starts the add form by itself, without any click.
        Intent form = AppRunner.nextStartedActivity("the add form");
        assertEquals(AddAddressActivity.class.getName(), form.getComponent().getClassName());
        // Backing out of the form gives the list RESULT_CANCELED with no data, and the list then
        // finishes too.
        shadowOf(emptyList).receiveResult(form, Activity.RESULT_CANCELED, null);
        assertTrue(emptyList.isFinishing());

        // From the cart: the list, the add form in its checkout variant, then checkout.
        ShopTestSupport.addToCart("100701", 1599);
        // The cart is reached through the toolbar's cart icon, not by navigating views.
        shadowOf(home).clickMenuItem(R.id.menu_cart_icon);
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment
                && home.findViewById(R.id.cart_checkout_button) != null && home.findViewById(R.id.cart_checkout_button).isShown());
        AppRunner.click(home.findViewById(R.id.cart_checkout_button));
        Intent listIntent = AppRunner.nextStartedActivity("the address list");
        // Checkout from the cart also goes first to the address list, flagged as checkout.
        assertTrue(listIntent.getBooleanExtra("checkout", false));
        AddressListActivity list = AppRunner.start(AddressListActivity.class, listIntent);
        Intent addIntent = AppRunner.nextStartedActivity("the add form");
        // The list passes the checkout flag on to the add form, which selects the form's checkout
        // variant.
        assertTrue(addIntent.getBooleanExtra("checkout", false));
        AddAddressActivity add = AppRunner.start(AddAddressActivity.class, addIntent);
        fillAddress(add, "7 Rajpath", "110001", "New Delhi");
        // The backend lists the one saved address with a leading asterisk. The open order already
        // ships to it, so saving the form at checkout also set the shipping address.
        assertEquals(List.of("*7 Rajpath, New Delhi 110001"), sBackend.addresses(VIKRAM));
        assertEquals("7 Rajpath, New Delhi 110001", sBackend.openOrder(VIKRAM).get("shipTo"));
        // The form's own result code goes back to the list, and the list then finishes with 12.
        // Home gets that same code, 12, and starts checkout in response.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        assertEquals(12, shadowOf(list).getResultCode());
        shadowOf(home).receiveResult(listIntent, 12, null);
        CheckoutActivity checkout = openCheckout(AppRunner.nextStartedActivity("checkout"));
        // The address line is shown with a trailing space, so the exact text "7 Rajpath " is
        // expected. The message prints everything on screen if the check fails.
        assertTrue(texts(checkout).toString(), texts(checkout).containsAll(List.of("Beat Mini Bluetooth Speaker", "7 Rajpath ")));

        // No billing address yet: "same as shipping" is ticked; unticking it adds one.
        RecyclerView rv = checkout.findViewById(R.id.rv_checkout_content);
        // Adapter position 3 is the billing box. findViewHolderForAdapterPosition returns only
        // laid-out rows, so this relies on the tall screen set in @Config.
        View billing = rv.findViewHolderForAdapterPosition(3).itemView;
        CheckBox same = billing.findViewById(R.id.cb_checkout_address_billing);
        assertTrue(same.isShown() && same.isChecked());
        // Unticking "same as shipping" with no billing address yet opens the add form.
        same.performClick();
        // Started for a result, so that checkout hears of the new address.
        Intent billingIntent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        // getNextStartedActivityForResult consumes the entry peeked above; checkout asked for it
        // with request code 6.
        assertEquals(6, shadowOf(checkout).getNextStartedActivityForResult().requestCode);
        assertEquals(AddAddressActivity.class.getName(), billingIntent.getComponent().getClassName());
        // The billing flag makes the form save a billing address instead of another shipping
        // address.
        assertTrue(billingIntent.getBooleanExtra("billing_address", false));
        AddAddressActivity billingForm = AppRunner.start(AddAddressActivity.class, billingIntent);
        fillAddress(billingForm, "21 MG Road", "560001", "Bengaluru");
        // The backend keeps the billing address apart from the shipping one.
        assertEquals("21 MG Road, Bengaluru 560001", sBackend.billingAddress(VIKRAM));
        // Passing the form's result back to checkout makes it reload the billing box.
        shadowOf(checkout).receiveResult(billingIntent, shadowOf(billingForm).getResultCode(), null);
        // The row is fetched again on each poll because rebinding can give position 3 a new view.
        // The shown text also ends with a space.
        AppRunner.waitFor("the billing address", () -> {
            View box = rv.findViewHolderForAdapterPosition(3).itemView;
            return "21 MG Road ".equals(((TextView) box.findViewById(R.id.tv_checkout_address_text)).getText().toString());
        });
    }

}
