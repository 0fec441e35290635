package com.lorretia.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.address.EditAddressActivity;
import com.lorretia.cart.CartFeature;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.fragments.PaymentOptionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStandIn;

/**
 * Checkout from the cart: the summary with its offers, coupons, quantities and removal,
 * the shipping address chosen from the list, the billing address, and the payment options
 * with the terms pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CheckoutTest {
    /**
     * Seeded user logged in by every test; her cart holds the speaker that the summary lists.
     */
    private static final String ASHA = "asha.rao@mail.example";
    /**
     * Title of item 101901, which two tests add and then use to find its rows.
     */
    private static final String MIXER = "Kitchen King Mixer Grinder 750W";
    /**
     * Set once before the class and shared by all its tests, so a coupon or cart change one test
     * leaves behind is what the next one sees.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = AppRunner.backend();
    }

    /** The seeded user taps the cart's checkout button. */
    private static CheckoutActivity startCheckout() {
        // The login comes before home starts, so the cart that checkoutFromCart opens is the
        // seeded user's.
        AppRunner.login(ASHA, "Secret@123");
        return ShopTestSupport.checkoutFromCart(AppRunner.startHome());
    }

    /** Puts an item in the user's cart as the product page's add-to-cart does (once is enough). */
    private static void addToCart(String itemId, int price) {
        // A one-slot array lets the anonymous callback hand its outcome back.
        final String[] result = new String[1];
        // Goes through CartFeature's shared instance rather than ShopTestSupport.addToCart, with
        // no wait in between, so result[0] must be set by the time addToCart returns for the check
        // below to pass.
        CartFeature.getInstance().addToCart(itemId, price, 1, new ICallback<Boolean, List<ResponseError>>() {
            @Override
            public void success(Boolean ok) {
                result[0] = "ok";
            }

            @Override
            public void failure(List<ResponseError> errors) {
                // A failure whose first error carries code 60008 is also taken as "ok"; any other
                // failure's message makes the check fail.
                result[0] = "60008".equals(errors.get(0).getErrorCode()) ? "ok" : errors.get(0).getErrorMessage();
            }
        }, "PDP", "");
        assertEquals("ok", result[0]);
    }

    private static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A section of the summary: 0 items, 1 amounts, 2 shipping address, 3 billing address. */
    private static View section(Activity checkout, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // reading itemView then throws; the class's 1600dp height keeps all four sections laid
        // out.
        RecyclerView rv = checkout.findViewById(R.id.rv_checkout_content);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The amount in the footer, without the currency sign the rupee font draws. */
    private static String footer(Activity checkout) {
        // Keeps only the digits, so "R 5,397" gives "5397", the same form as payable().
        return text(checkout.getWindow().getDecorView(), R.id.tv_checkout_amount_bar_value).replaceAll("[^0-9]", "");
    }

    private static String payable() {
        return sBackend.openOrder(ASHA).get("payable");
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the latest dialog is of the wanted type and showing; an earlier dialog of
        // another type keeps the wait going.
        AppRunner.waitFor("a dialog", () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static List<String> texts(Dialog dialog) {
        return AppRunner.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        return AppRunner.visibleTexts(view);
    }

    private static View row(Activity checkout, String title) {
        // Item rows are children of the table in section 0. The first whose texts contain the
        // title is returned, and a missing title fails the test.
        TableLayout table = section(checkout, 0).findViewById(R.id.tl_checkout_orders);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (AppRunner.visibleTexts(row).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + title);
    }

    @Test
    public void theSummaryShowsItsItemsAmountsAddressesAndOffersAndTheListChangesTheShippingAddress() {
        CheckoutActivity checkout = startCheckout();
        // Waits for the SAVE10 offer before reading the screen.
        AppRunner.waitFor("the offers", () -> texts(checkout).contains("SAVE10"));
        List<String> screen = texts(checkout);
        assertTrue(screen.containsAll(List.of("Order Summary", "Beat Mini Bluetooth Speaker", "Shipping Address",
                "Billing Address", "WELCOME100", "SAVE10", "FLAT200", "Shipping Charges", "Free", "Tax free")));
        assertEquals(payable(), footer(checkout));
        assertEquals(payable(), text(section(checkout, 1), R.id.tv_checkout_payable_amount).replaceAll("[^0-9]", ""));
        // An exact match, trailing space included.
        assertEquals("12 Marine Drive, Churchgate ", text(section(checkout, 2), R.id.tv_checkout_address_text));

        // The shipping address's edit opens the address list in its checkout mode.
        AppRunner.click(section(checkout, 2).findViewById(R.id.address_edit_icon));
        Intent listIntent = AppRunner.nextStartedActivity("the address list");
        assertTrue(listIntent.getBooleanExtra("checkout", false));
        AddressListActivity list = AppRunner.start(AddressListActivity.class, listIntent);
        ListView rows = list.findViewById(R.id.address_list);
        // The seeded user has two addresses; index 1 picks the second, whose text then becomes the
        // order's shipTo.
        AppRunner.waitFor("the addresses", () -> rows.getChildCount() == 2);
        assertEquals("Select Shipping Address", list.getTitle().toString());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        AppRunner.click(list.findViewById(R.id.select_address));
        AppRunner.waitFor("the chosen address", list::isFinishing);
        assertEquals(12, shadowOf(list).getResultCode());
        assertEquals("4th Floor, Tech Park, MG Road, Bengaluru 560001", sBackend.openOrder(ASHA).get("shipTo"));
        // Hands the list's result back to checkout; only after that is the shipping section
        // expected to show the new address.
        shadowOf(checkout).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        AppRunner.waitFor("the new address", () -> text(section(checkout, 2), R.id.tv_checkout_address_text).startsWith("4th Floor"));
    }

    @Test
    public void aCouponChangesThePayableAmountAndAnInvalidOneShowsItsMessage() {
        CheckoutActivity checkout = startCheckout();
        AppRunner.waitFor("the offers", () -> texts(checkout).contains("FLAT200"));
        int before = Integer.parseInt(payable());
        View amounts = section(checkout, 1);
        TextView apply = amounts.findViewById(R.id.buttoncheckout_discount_button);
        EditText code = amounts.findViewById(R.id.et_checkout_discount_coupon_input);
        // Apply starts disabled, with nothing typed.
        assertFalse(apply.isEnabled());

        // Only spaces: the app asks for a code and sends nothing.
        code.setText("  ");
        AppRunner.click(apply);
        assertTrue(texts(dialog(CustomAlertDialog.class)).contains("Please enter a valid coupon code."));
        // Dismissed so that the next check of the latest dialog cannot read this one.
        ShadowDialog.getLatestDialog().dismiss();

        // A code the server does not know: its message, and the amount stays.
        code.setText("NOSUCHCODE");
        AppRunner.click(apply);
        AppRunner.waitFor("the refusal", () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains("This coupon code is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(String.valueOf(before), payable());
        assertEquals(String.valueOf(before), footer(checkout));

        // An offer row applies its coupon at the server and on screen; revert takes it off.
        ViewGroup offers = amounts.findViewById(R.id.linOffers);
        // Clicks every offer row whose coupon label reads FLAT200.
        for (int i = 0; i < offers.getChildCount(); i++) {
            if ("FLAT200".equals(text(offers.getChildAt(i), R.id.txtCoupon))) {
                AppRunner.click(offers.getChildAt(i));
            }
        }
        // For example, a payable amount of 5597 before means the footer must come to show 5397.
        AppRunner.waitFor("the discount", () -> String.valueOf(before - 200).equals(footer(checkout)));
        assertEquals("FLAT200", sBackend.openOrder(ASHA).get("coupon"));
        assertEquals(String.valueOf(before - 200), payable());
        // Section 1 is looked up again, so the checks read the view now bound to that position.
        View applied = section(checkout, 1);
        // Once a coupon is applied, the button reads Revert and the input holds the code; clicking
        // the button again takes the coupon off.
        assertEquals("Revert", text(applied, R.id.buttoncheckout_discount_button));
        assertEquals("FLAT200", text(applied, R.id.et_checkout_discount_coupon_input));
        AppRunner.click(applied.findViewById(R.id.buttoncheckout_discount_button));
        AppRunner.waitFor("the revert", () -> String.valueOf(before).equals(footer(checkout)));
        assertEquals("", sBackend.openOrder(ASHA).get("coupon"));
        assertEquals("Apply", text(section(checkout, 1), R.id.buttoncheckout_discount_button));
    }

    /**
     * At 470dp only the first sections fit, so the shipping address has no view holder until it is
     * scrolled into view.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void onAShortScreenACouponAppliesBeforeTheShippingAddressIsScrolledTo() {
        CheckoutActivity checkout = startCheckout();
        // The shipping address is still below the fold when the coupon is applied.
        RecyclerView rv = checkout.findViewById(R.id.rv_checkout_content);
        // Confirms that the shipping section is not laid out while the coupon is applied.
        assertNull(rv.findViewHolderForAdapterPosition(2));
        AppRunner.waitFor("the offers", () -> texts(checkout).contains("FLAT200"));
        int before = Integer.parseInt(payable());
        ViewGroup offers = section(checkout, 1).findViewById(R.id.linOffers);
        for (int i = 0; i < offers.getChildCount(); i++) {
            if ("FLAT200".equals(text(offers.getChildAt(i), R.id.txtCoupon))) {
                AppRunner.click(offers.getChildAt(i));
            }
        }
        AppRunner.waitFor("the discount", () -> String.valueOf(before - 200).equals(footer(checkout)));
        assertEquals("FLAT200", sBackend.openOrder(ASHA).get("coupon"));

        // Once scrolled into view, the shipping address's edit passes the coupon on to the address list.
        rv.scrollToPosition(2);
        // scrollToPosition only requests the scroll; the wait lets layout bind position 2 before
        // section reads it.
        AppRunner.waitFor("the shipping address", () -> rv.findViewHolderForAdapterPosition(2) != null);
        AppRunner.click(section(checkout, 2).findViewById(R.id.address_edit_icon));
        // The address list's intent must carry the applied code as discount_code.
        assertEquals("FLAT200", AppRunner.nextStartedActivity("the address list").getStringExtra("discount_code"));
        // Reverts, so the open order is left without a coupon for the class's other tests.
        AppRunner.click(section(checkout, 1).findViewById(R.id.buttoncheckout_discount_button));
        AppRunner.waitFor("the revert", () -> String.valueOf(before).equals(footer(checkout)));
    }

    @Test
    public void anItemsQuantityIsChangedAndAnItemRemovedAtCheckoutAndOnTheItemsScreen() {
        AppRunner.login(ASHA, "Secret@123");
        // Adds the mixer, so the order holds it and the speaker.
        addToCart("101901", 3299);
        CheckoutActivity checkout = ShopTestSupport.checkoutFromCart(AppRunner.startHome());
        AppRunner.click(row(checkout, MIXER));
        // Clicking an item row opens its editor dialog; one increase takes the quantity from 1 to
        // 2.
        EditCheckoutItemDailog edit = dialog(EditCheckoutItemDailog.class);
        assertTrue(texts(edit).contains(MIXER));
        AppRunner.click(edit.findViewById(R.id.addCart_popup_quantity_increase_iv));
        AppRunner.click(edit.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the new quantity", () -> AppRunner.visibleTexts(row(checkout, MIXER)).contains("Qty : 2"));
        assertTrue(sBackend.openOrder(ASHA).get("items").contains("101901 x 2"));
        assertEquals(payable(), footer(checkout));

        // The items screen, started with the intent the checkout builds for it (nothing in the app
        // calls that yet), lists and edits the same items.
        checkout.goToOrdersScreen();
        Intent itemsIntent = AppRunner.nextStartedActivity("the items screen");
        assertEquals(checkout.getShippingAddressId(), itemsIntent.getStringExtra(CheckoutActivity.KEY_SHIPPING_ADDRESS_ID));
        CheckoutItemsActivity items = AppRunner.start(CheckoutItemsActivity.class, itemsIntent);
        ListView list = items.findViewById(R.id.lv_checkout_orders);
        // Two rows, the mixer and the speaker, are expected as list children.
        AppRunner.waitFor("the items", () -> list.getChildCount() == 2);
        assertTrue(texts(items).containsAll(List.of(MIXER, "Quantity : 2", "Beat Mini Bluetooth Speaker")));
        // The row order is not assumed: the mixer's index is whichever of the two children shows
        // its title.
        int mixer = texts(list.getChildAt(0)).contains(MIXER) ? 0 : 1;
        list.performItemClick(list.getChildAt(mixer), mixer, 0);
        EditCheckoutItemDailog fromList = dialog(EditCheckoutItemDailog.class);
        AppRunner.click(fromList.findViewById(R.id.addCart_popup_quantity_decrease_iv));
        AppRunner.click(fromList.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the lower quantity", () -> sBackend.openOrder(ASHA).get("items").contains("101901 x 1"));
        AppRunner.waitFor("the list", () -> texts(items).contains("Quantity : 1") && !texts(items).contains("Quantity : 2"));
        items.finish();
        // Finishing the items screen leaves result code 11, which is then handed to checkout.
        assertEquals(11, shadowOf(items).getResultCode());

        // Delete asks first; the item then leaves the order at the server and on screen.
        shadowOf(checkout).receiveResult(itemsIntent, 11, null);
        // Checkout must reload the order and show quantity 1 in the mixer's row.
        AppRunner.waitFor("the reloaded order", () -> AppRunner.visibleTexts(row(checkout, MIXER)).contains("Qty : 1"));
        AppRunner.click(row(checkout, MIXER));
        // The editor's negative button starts the removal and brings up a confirmation first.
        AppRunner.click(dialog(EditCheckoutItemDailog.class).findViewById(R.id.negativeActionButton));
        CustomAlertDialog confirm = dialog(CustomAlertDialog.class);
        assertTrue(texts(confirm).contains("Are you sure you want to remove this item from your cart?"));
        AppRunner.click(confirm.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the removal", () -> !texts(checkout).contains(MIXER));
        assertFalse(sBackend.openOrder(ASHA).get("items").contains("101901"));
        assertEquals(1, sBackend.cartItemCount(ASHA));
        assertEquals(payable(), footer(checkout));
    }

    @Test
    public void theBillingAddressIsEditedAtCheckout() {
        CheckoutActivity checkout = startCheckout();
        View billing = section(checkout, 3);
        assertEquals("Billing Address", text(billing, R.id.tv_checkout_address_label));
        // The checkbox in this section is GONE for the billing address.
        assertEquals(View.GONE, billing.findViewById(R.id.cb_checkout_address_billing).getVisibility());
        // Tapping the section opens EditAddressActivity with both the billing_address and checkout
        // flags set.
        AppRunner.click(billing);
        Intent editIntent = AppRunner.nextStartedActivity("the billing editor");
        assertEquals(EditAddressActivity.class.getName(), editIntent.getComponent().getClassName());
        assertTrue(editIntent.getBooleanExtra("billing_address", false));
        assertTrue(editIntent.getBooleanExtra("checkout", false));
        EditAddressActivity editor = AppRunner.start(EditAddressActivity.class, editIntent);
        Spinner city = editor.findViewById(R.id.address_city_name_s);
        // Waits until the city spinner holds a selection past position 0 before typing; the saved
        // text then ends with the city and pin the form already held, here Mumbai 400001.
        AppRunner.waitFor("the city", () -> city.getSelectedItemPosition() > 0);
        ((EditText) editor.findViewById(R.id.address_address_et)).setText("Flat 7, Marine Drive");
        AppRunner.click(editor.findViewById(R.id.done_button));
        AppRunner.waitFor("the saved address", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Flat 7, Marine Drive, Mumbai 400001", sBackend.billingAddress(ASHA));
        // The result goes back to checkout by hand, after which section 3 must show the new line.
        shadowOf(checkout).receiveResult(editIntent, Activity.RESULT_OK, null);
        AppRunner.waitFor("the new billing address", () -> text(section(checkout, 3), R.id.tv_checkout_address_text).startsWith("Flat 7, Marine Drive"));
    }

    @Test
    public void thePaymentStepOffersTheOrdersOptionsWithTheirBanksAndPlansAndTheTermsPages() {
        AppRunner.login(ASHA, "Secret@123");
        addToCart("101901", 3299);
        CheckoutActivity checkout = ShopTestSupport.checkoutFromCart(AppRunner.startHome());
        // Confirm moves checkout to the payment step that PaymentOptionFragment fills in
        // frame_container; the same button later serves as Continue.
        AppRunner.click(checkout.findViewById(R.id.button_checkout_confirm_order));
        AppRunner.waitFor("the payment options", () -> texts(checkout).contains("Net Banking"));
        assertTrue(checkout.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PaymentOptionFragment);
        assertEquals("Payment Options", checkout.getSupportActionBar().getTitle().toString());
        assertTrue(texts(checkout).containsAll(List.of("Cash On Delivery", "Net Banking", "Credit / Debit Card", "EMI", "Wallets")));
        assertEquals(payable(), footer(checkout));

        // Continue before an option is chosen asks for one.
        AppRunner.click(checkout.findViewById(R.id.button_checkout_confirm_order));
        assertEquals("Please select a payment option.", ShadowToast.getTextOfLatestToast());

        // Net banking lists the order's banks; the picked one shows on its button.
        AppRunner.click(option(checkout, "Net Banking"));
        // Once net banking is chosen, its row's select button reads "Select Bank" until a bank is
        // picked.
        Button bank = option(checkout, "Net Banking").findViewById(R.id.button_payment_option_select);
        assertEquals("Select Bank", bank.getText().toString());
        AppRunner.click(bank);
        Dialog banks = dialog(Dialog.class);
        assertTrue(texts(banks).containsAll(List.of("Select Bank", "City Bank", "National Bank", "Shop Bank")));
        ListView bankList = banks.findViewById(R.id.lv_options_list);
        // Picking the list's first entry must put "City Bank" on the button.
        bankList.performItemClick(bankList.getChildAt(0), 0, 0);
        AppRunner.waitFor("the bank", () -> "City Bank".equals(bank.getText().toString()));

        // EMI: a bank, its tenures and their charges; the chosen plan shows on the button.
        AppRunner.click(option(checkout, "EMI"));
        // The net-banking button held from before is back to "Select Bank" once EMI is chosen.
        assertEquals("Select Bank", bank.getText().toString());
        Button plan = option(checkout, "EMI").findViewById(R.id.button_payment_option_select);
        AppRunner.click(plan);
        Dialog emi = dialog(Dialog.class);
        AppRunner.waitFor("the tenures", () -> texts(emi).containsAll(List.of("Select Bank and EMI Tenure", "Shop Bank", "3 months", "6", "9")));
        assertTrue(texts(emi).containsAll(List.of("Interest", "12%", "Monthly")));
        // Child 1 of the tenure row is the second tenure: the months label must read "6 months"
        // and 13% must appear.
        AppRunner.click(((ViewGroup) emi.findViewById(R.id.ll_emi_tenure_value)).getChildAt(1));
        assertEquals("6 months", ((TextView) emi.findViewById(R.id.tv_credit_card_emi_months)).getText().toString());
        assertTrue(texts(emi).contains("13%"));
        AppRunner.click(emi.findViewById(R.id.payment_button));
        // The plan button joins bank and tenure as "Shop Bank - 6 months".
        assertEquals("Shop Bank - 6 months", plan.getText().toString());

        // Cash on delivery says what it needs.
        AppRunner.click(option(checkout, "Cash On Delivery"));
        assertEquals("Cash on delivery: please keep the exact amount ready when your order arrives.", ShadowToast.getTextOfLatestToast());

        // The terms and the privacy policy open the server's pages with the app's headers.
        TextView terms = checkout.findViewById(R.id.tv_checkout_terms_acceptance);
        // Each pair holds the link text in the terms line and the param value its page URL must
        // carry.
        for (String[] page : new String[][]{{"Terms and Conditions", "terms"}, {"Privacy Policy", "privacy"}}) {
            Spanned text = (Spanned) terms.getText();
            // The span is found at the first character of the link text, and its onClick is called
            // directly, as a tap on the link would do.
            int at = text.toString().indexOf(page[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
            AlertDialog shown = dialog(AlertDialog.class);
            WebView web = findWebView(shown.getWindow().getDecorView());
            assertEquals(sBackend.getDomain() + "services/misc/hs18/legal?param=" + page[1], shadowOf(web).getLastLoadedUrl());
            assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders());
            // Dismissed so that on the next pass the dialog wait needs a newly shown dialog.
            shown.dismiss();
        }
    }

    /** The row of a payment option, found by its name. */
    private static View option(Activity checkout, String name) {
        // Options are children of ll_payment_option_container; the first whose texts contain the
        // name is returned, and none fails the test.
        ViewGroup options = checkout.findViewById(R.id.ll_payment_option_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (AppRunner.visibleTexts(options.getChildAt(i)).contains(name)) {
                return options.getChildAt(i);
            }
        }
        throw new AssertionError("no payment option " + name);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
