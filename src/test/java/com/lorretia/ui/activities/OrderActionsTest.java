/*
 * Drives the actions a user takes on an order's item cards and checks both the screen and what the
 * backend recorded. Most tests sign in and open the orders screen through OrderScreens. They find
 * a row by order id and a card by its index, click, and then wait for the fragment on top of
 * activity_container, a dialog or a toast to change before asserting. The backend is fetched once
 * for the class and queried afterwards for sub-order status, order ids and mailed invoices. The
 * pickReason and cancelUrl helpers cover the reason picker and the cancel page address from the
 * startup cache.
 */
package com.lorretia.ui.activities;

import static com.lorretia.ui.activities.OrderScreens.ASHA;
import static com.lorretia.ui.activities.OrderScreens.button;
import static com.lorretia.ui.activities.OrderScreens.buttons;
import static com.lorretia.ui.activities.OrderScreens.card;
import static com.lorretia.ui.activities.OrderScreens.row;
import static com.lorretia.ui.activities.OrderScreens.screen;
import static com.lorretia.ui.activities.OrderScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.entities.SelfServiceOptions;
import com.lorretia.features.OrderFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.components.EmailInvoiceDialog;
import com.lorretia.ui.fragments.CancelOrderFragment;
import com.lorretia.ui.fragments.OrderDetailsFragment;
import com.lorretia.ui.fragments.OrderStatusDetailFragment;
import com.lorretia.ui.fragments.OrdersFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStandIn;

/**
 * What a user does with an order from the list: its details, an item's tracking,
 * cancelling an item with a reason, e-mailing an item's invoice and the other
 * self-service pages in the web view, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    /**
     * Shared by every test in the class and read after the UI actions to confirm their effect on
     * the server side.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = AppRunner.backend();
    }

    @After
    public void signOut() {
        // Runs after each test, so every test signs in again on its own.
        AppRunner.signOut();
    }

    @Test
    public void anItemsCardOpensTheOrdersDetailsAndBackReturnsToTheList() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        // Card 1 is the order's second item. The details screen lists both of the order's items,
        // not just the one tapped.
        AppRunner.click(card(row(orders, "7000102"), 1));
        AppRunner.waitFor("the details", () -> top(orders) instanceof OrderDetailsFragment);
        assertEquals("Order Detail", orders.getTitle().toString());
        assertEquals("7000102", text(orders, R.id.order_detail_title));
        List<String> details = screen(orders);
        // containsAll ignores order. It checks both items with their quantities, the payment
        // method, the address and the AWB with its carrier. The message shows everything that was
        // found.
        assertTrue(details.toString(), details.containsAll(List.of("FitCore Yoga Mat 6mm", "Quantity : 2", "The Art of Home Cooking",
                "Quantity : 1", "Cash On Delivery", "12 Marine Drive, Churchgate", "AWB700010202(BlueLine Express)")));
        assertEquals("R 1397", text(orders, R.id.order_detail_totalAmount));

        // Back pops the details fragment, so the list fragment must be on top again with its row
        // intact.
        orders.onBackPressed();
        AppRunner.waitFor("the list", () -> top(orders) instanceof OrdersFragment);
        assertTrue(AppRunner.visibleTexts(row(orders, "7000102")).contains("The Art of Home Cooking"));
    }

    @Test
    public void theTrackIconShowsTheItemsStatusHistoryFromTheServer() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        AppRunner.click(card(row(orders, "7000101"), 0).findViewById(R.id.imgTrack));
        // The fragment shows before the history answer arrives, so the wait also needs visible
        // text.
        AppRunner.waitFor("the history", () -> top(orders) instanceof OrderStatusDetailFragment
                && !screen(orders).isEmpty());
        assertEquals("Track Order", orders.getTitle().toString());
        List<String> steps = screen(orders);
        // Positions 0, 2 and 4 of the visible texts hold the step names. The texts between them
        // are not checked.
        assertEquals(List.of("Order Placed", "Shipped", "Delivered"), List.of(steps.get(0), steps.get(2), steps.get(4)));
        orders.onBackPressed();
        AppRunner.waitFor("the list", () -> top(orders) instanceof OrdersFragment);

        // Tracked again and left before the history arrives: the late answer is taken without a crash.
        card(row(orders, "7000101"), 0).findViewById(R.id.imgTrack).performClick();
        // performClick is used directly, and pending transactions are run, so the loading dialog
        // can be caught while the history request is still open.
        orders.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The tracking fragment is popped at once, before its answer comes.
        orders.getSupportFragmentManager().popBackStackImmediate();
        // The dialog closing shows that the late answer was handled. The list must still be the
        // top fragment.
        AppRunner.waitFor("the late history", () -> !loading.isShowing());
        assertTrue(top(orders) instanceof OrdersFragment);
    }

    @Test
    public void cancellingAnItemWithAReasonCancelsItOnTheServerAndTheListShowsIt() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        AppRunner.click(button(card(row(orders, "7000104"), 0), "Cancel Item"));
        AppRunner.waitFor("the cancel form", () -> top(orders) instanceof CancelOrderFragment);
        // The form shows the order id, the item and its sub-order id, which is the order id
        // followed by 01.
        assertTrue(screen(orders).containsAll(List.of("7000104", "Chrono Analog Steel Watch", "700010401")));

        View form = top(orders).getView();
        // Position 2 of the list asserted in pickReason is "Delivery is taking too long", which
        // the next line confirms.
        pickReason(orders, 2);
        assertEquals("Delivery is taking too long", ((TextView) form.findViewById(R.id.suborder_cancel_reason_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.cancel_order_additional_remarks)).setText("Needed it for a trip");
        AppRunner.click(form.findViewById(R.id.submit_button));
        // The success layout becomes visible only after the server accepts the cancellation. The
        // refund text with the amount is then checked, and the backend status too.
        AppRunner.waitFor("the confirmation", () -> form.findViewById(R.id.order_cancel_success_layout).getVisibility() == View.VISIBLE);
        assertTrue(screen(orders).containsAll(List.of("Chrono Analog Steel Watch has been cancelled.",
                "Rs 2499 will be refunded to your original payment method within 7 working days.")));
        assertEquals("Cancelled", sBackend.subOrderStatus("700010401"));

        // This button finishes the activity and starts a new orders screen. The reloaded list must
        // show Cancelled and no longer offer Cancel Item.
        AppRunner.click(form.findViewById(R.id.back_to_order_bttn));
        assertTrue(orders.isFinishing());
        OrdersActivity again = OrderScreens.start(AppRunner.nextStartedActivity("the orders again"));
        View card = card(row(again, "7000104"), 0);
        assertTrue(AppRunner.visibleTexts(card).contains("Cancelled"));
        assertFalse(buttons(card).contains("Cancel Item"));
    }

    @Test
    public void aCancellationNeedsAReasonAndRemarksBeforeItIsSent() {
        AppRunner.login(ASHA, "Secret@123");
        // Places one new order of item 103101 at 249, and orderIds(ASHA).get(0) is taken as that
        // order. Its only item's sub-order id is the order id plus 01.
        OrderScreens.placeOrders("103101", 249, 1);
        String placed = sBackend.orderIds(ASHA).get(0);
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        AppRunner.click(button(card(row(orders, placed), 0), "Cancel Item"));
        AppRunner.waitFor("the cancel form", () -> top(orders) instanceof CancelOrderFragment);
        View form = top(orders).getView();

        // With no reason, the first submit only toasts. With a reason but no remarks, the second
        // also toasts. The status staying Under Process shows that neither was sent.
        AppRunner.click(form.findViewById(R.id.submit_button));
        assertEquals("Please select reason", ShadowToast.getTextOfLatestToast());
        pickReason(orders, 0);
        AppRunner.click(form.findViewById(R.id.submit_button));
        assertEquals("Please provide additional remarks", ShadowToast.getTextOfLatestToast());
        assertEquals("Under Process", sBackend.subOrderStatus(placed + "01"));

        // Cancelled meanwhile from elsewhere: the server's refusal is shown and the form stays.
        OrderFeature.getOrderCancellationStatus(placed + "01", "CHANGED_MIND", "From the web site", "", cancelUrl());
        ((EditText) form.findViewById(R.id.cancel_order_additional_remarks)).setText("Ordered twice");
        // Now that remarks are filled in, the request reaches the server. The server refuses
        // because the direct OrderFeature call just above already cancelled the sub-order.
        AppRunner.click(form.findViewById(R.id.submit_button));
        String item = ((TextView) form.findViewById(R.id.suborder_title)).getText().toString();
        // The expected refusal is built from the item title shown on the form.
        AppRunner.waitFor("the refusal", () -> (item + " is cancelled and can no longer be cancelled.")
                .equals(ShadowToast.getTextOfLatestToast()));
        // The reason section still being visible means the form stayed open after the refusal.
        assertEquals(View.VISIBLE, form.findViewById(R.id.cancel_reason_layout).getVisibility());

        // Back from the form returns to the list.
        orders.onBackPressed();
        // Back from the form starts a new orders screen. start() asserts that the intent targets
        // OrdersActivity.
        OrderScreens.start(AppRunner.nextStartedActivity("the orders again"));
    }

    @Test
    public void anItemsInvoiceIsMailedToAValidAddressOnly() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        AppRunner.click(button(card(row(orders, "7000102"), 1), "Email Invoice"));
        // Email Invoice on card 1 opens the dialog, which is prefilled with the signed-in user's
        // address.
        EmailInvoiceDialog dialog = (EmailInvoiceDialog) ShadowDialog.getLatestDialog();
        EditText address = dialog.findViewById(R.id.email_invoice_edit_box);
        assertEquals(ASHA, address.getText().toString());

        // "accounts@firm" is refused with the login email error, and the dialog stays open.
        address.setText("accounts@firm");
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        assertEquals(orders.getString(R.string.login_email_field_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        address.setText("accounts@firm.example");
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        // The dialog closes once the valid address is sent. The answer dialog then names the item
        // and the address.
        AppRunner.waitFor("the answer", () -> !dialog.isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.visibleTexts(answer.getWindow().getDecorView()).toString(), AppRunner.visibleTexts(answer.getWindow().getDecorView())
                .contains("The invoice for The Art of Home Cooking has been sent to accounts@firm.example."));
        // Only sub-order 700010202, the item of card 1, got a mail. Its sibling 700010201 got
        // none.
        assertEquals(List.of("accounts@firm.example"), sBackend.invoiceMails("700010202"));
        assertTrue(sBackend.invoiceMails("700010201").isEmpty());
    }

    @Test
    public void theOtherSelfServicePagesOpenInTheWebViewAndBackReturnsToTheOrders() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        View card = card(row(orders, "7000101"), 0);
        // Card 0 of order 7000101 offers exactly these three buttons, in this order.
        assertEquals(List.of("Email Invoice", "Return Item", "Track Item"), buttons(card));
        AppRunner.click(button(card, "Return Item"));
        // Return Item finishes the orders screen and starts WebViewForSelfServiceActivity.
        Intent intent = AppRunner.nextStartedActivity("the return page");
        assertEquals(WebViewForSelfServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(orders.isFinishing());

        WebViewForSelfServiceActivity page = AppRunner.start(WebViewForSelfServiceActivity.class, intent);
        assertEquals("Return Item", page.getSupportActionBar().getTitle().toString());
        // The loaded URL is the backend domain, then the return path, then the sub-order id
        // 700010101.
        assertEquals(sBackend.getDomain() + "services/misc/selfservice/return/700010101",
                shadowOf((WebView) page.findViewById(R.id.self_service_web_view)).getLastLoadedUrl());

        // Back finishes the page and starts the orders screen again, which still lists the order
        // as Delivered.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        OrdersActivity back = OrderScreens.start(AppRunner.nextStartedActivity("the orders again"));
        assertTrue(AppRunner.visibleTexts(row(back, "7000101")).contains("Delivered"));
    }

    /** Opens the cancel form's reason list and taps a reason. */
    private static void pickReason(OrdersActivity orders, int position) {
        CancelOrderFragment form = (CancelOrderFragment) top(orders);
        AppRunner.click(form.getView().findViewById(R.id.suborder_cancel_reason_container));
        DialogFragment reasons = (DialogFragment) form.getChildFragmentManager().getFragments().get(0);
        ListView list = reasons.getDialog().findViewById(R.id.lv_options_list);
        assertEquals(List.of("I changed my mind", "I found a better price elsewhere", "Delivery is taking too long",
                "I ordered the wrong item", "Other reason"), AppRunner.visibleTexts(list));
        list.performItemClick(list.getChildAt(position), position, 0);
        AppRunner.waitFor("the reason list to close", () -> form.getChildFragmentManager().getFragments().isEmpty());
    }

    private static String cancelUrl() {
        // Walks the startup cache's self-service options for the "cancel" key and returns its URL.
        // It throws an AssertionError when no such option exists, so the test fails with a clear
        // reason.
        for (SelfServiceOptions option : StartupFeature.getInstance().getCacheData().getSelfServiceOptions()) {
            if (option.getSelfServiceOptionKey().equals("cancel")) {
                return option.getSelfServiceOptionDetails().getSelfServiceUrl();
            }
        }
        throw new AssertionError("no cancel option");
    }

    private static String text(OrdersActivity orders, int id) {
        // Reads the text of a TextView in the activity by its id.
        return ((TextView) orders.findViewById(id)).getText().toString();
    }
}
