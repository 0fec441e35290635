/*
 * Tests of the payment step for one account. checkoutAndPay brings that account from the cart to
 * the payment options, picks net banking and a bank, and presses Continue. Each test then starts
 * the payment screen itself from the intent checkout asked for. processorAnswer fetches the
 * processor's answer over HTTP, and fromPage hands it on another thread to the interface object
 * the WebView registered. The first test follows an unpaid answer through the error dialog, a
 * retry cancelled on the page and the customer-care offer. The second sets payments to succeed and
 * follows the placed order through the confirmation screen, tracking, home and My Orders.
 */
package com.lorretia.checkout.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;
import com.lorretia.cart.CartFeature;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.activities.OrderCompleteActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.WebViewForSelfServiceActivity;
import com.lorretia.ui.components.CustomAlertDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStandIn;

/**
 * Paying: the payment screen posts the order's payment request to the processor, a
 * billing stand-in. Robolectric's WebView runs no page script, so each test plays the page: it
 * posts what the WebView posts and hands the page's answer to the JavaScript interface the page
 * calls. Unpaid, the app takes its failure or cancel path; set paid from test code, the order is
 * placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PaymentTest {
    private static final String ASHA = "asha.rao@mail.example";
    /**
     * Set once before any test runs; the tests switch the backend's payment outcome through it.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = AppRunner.backend();
    }

    /**
     * Runs after every test, passed or failed, so the paid setting of one test can never make a
     * later test's payment succeed.
     */
    @After
    public void unpaid() {
        sBackend.setPaymentsSucceed(false);
    }

    /**
     * Visible strings of an activity's whole window, matched whole by List.contains.
     */
    private static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Checkout of the speaker from the cart, net banking with a bank picked, then Continue. */
    private static CheckoutActivity checkoutAndPay() {
        AppRunner.login(ASHA, "Secret@123");
        // The item is added only when the cart is empty. Both tests can then share the account
        // without the cart growing between runs.
        if (sBackend.cartItemCount(ASHA) == 0) {
            // Adds one of the item at 1599 with source "PDP". The callback ignores success and
            // fails the test with the first error's message.
            CartFeature.getInstance().addToCart("100701", 1599, 1, new ICallback<Boolean, List<ResponseError>>() {
                @Override
                public void success(Boolean ok) {
                }

                @Override
                public void failure(List<ResponseError> errors) {
                    throw new AssertionError(errors.get(0).getErrorMessage());
                }
            }, "PDP", "");
        }
        // From here the flow goes home, then cart, then checkout.
        CheckoutActivity checkout = ShopTestSupport.checkoutFromCart(AppRunner.startHome());
        // The first press of this button brings up the payment options; the same button is pressed
        // again below to continue to payment.
        AppRunner.click(checkout.findViewById(R.id.button_checkout_confirm_order));
        AppRunner.waitFor("the payment options", () -> texts(checkout).contains("Net Banking"));
        // Picks the option row whose visible texts include "Net Banking". If several match, the
        // last one wins. If none matches, netBanking stays null and the click below fails.
        ViewGroup options = checkout.findViewById(R.id.ll_payment_option_container);
        View netBanking = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (AppRunner.visibleTexts(options.getChildAt(i)).contains("Net Banking")) {
                netBanking = options.getChildAt(i);
            }
        }
        // The row is selected first, then its own select button opens the bank list.
        AppRunner.click(netBanking);
        AppRunner.click(netBanking.findViewById(R.id.button_payment_option_select));
        AppRunner.waitFor("the banks", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.lv_options_list);
        // Picks the third row (index 2) of the bank dialog. The first test checks that the payment
        // request then carries that bank's code.
        banks.performItemClick(banks.getChildAt(2), 2, 0);
        // Continues to payment. The payment screen's intent is left queued for the caller to read.
        AppRunner.click(checkout.findViewById(R.id.button_checkout_confirm_order));
        return checkout;
    }

    /** What the payment page's script is handed: the server's answer to the WebView's post. */
    private static String processorAnswer(String paymentRequestJson) throws Exception {
        // The processor's address comes from the app's current configuration, the same one the
        // payment screen uses.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getCurrentConfiguration().getPayJSPUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The body stream is closed before the response is read, which completes the request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("paymentJSON=" + paymentRequestJson).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // InputStream.transferTo copies the whole page into memory.
            in.transferTo(page);
        }
        // Because "." does not match a newline, the literal must sit on one line. The lazy ".*?"
        // stops at the first closing quote followed by ";function".
        Matcher m = Pattern.compile("var payload = (\".*?\");function").matcher(page.toString(StandardCharsets.UTF_8));
        // If the page carries no such payload, the test fails here instead of on a null group.
        assertTrue(m.find());
        return new com.google.gson.Gson().fromJson(m.group(1), String.class);
    }

    /**
     * Waits for the newest dialog to be a showing CustomAlertDialog and returns it. An older
     * dialog still showing underneath is ignored.
     */
    private static CustomAlertDialog alert() {
        AppRunner.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The same lookup as for activities, scoped to the dialog's window.
     */
    private static List<String> texts(Dialog dialog) {
        return AppRunner.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Continue on the payment options: the payment screen with the page loading. */
    private static PaymentActivity startPayment(Intent payIntent) {
        assertEquals(PaymentActivity.class.getName(), payIntent.getComponent().getClassName());
        PaymentActivity pay = AppRunner.start(PaymentActivity.class, payIntent);
        WebView page = pay.findViewById(R.id.payment_detail_web_view);
        // The page has finished setting up once its "errorCallback" interface is registered. The
        // tests fetch the page's interfaces only after this wait.
        AppRunner.waitFor("the payment page", () -> shadowOf(page).getJavascriptInterface("errorCallback") != null);
        return pay;
    }

    /** The shown button with the label. */
    private static Button button(Activity activity, String label) {
        for (Button button : ShopTestSupport.find(activity.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (label.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Returns the object the WebView registered under the name, or null if none is registered;
     * callers cast it to the interface type they expect.
     */
    private static Object pageInterface(PaymentActivity pay, String name) {
        WebView page = pay.findViewById(R.id.payment_detail_web_view);
        return shadowOf(page).getJavascriptInterface(name);
    }

    /** The page's script calls the app on the WebView's bridge thread, not on the main thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join blocks until the call returns, so anything the call posts to the main looper is
        // queued before the next step. An exception thrown inside the call ends only that thread
        // and is not rethrown here.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
    }

    @Test
    public void theProcessorAnswersUnpaidAndTheAppTakesItsFailurePath() throws Exception {
        CheckoutActivity checkout = checkoutAndPay();
        Intent payIntent = AppRunner.nextStartedActivity("the payment screen");
        assertEquals(PaymentActivity.class.getName(), payIntent.getComponent().getClassName());
        // Net banking is sent to the payment screen as the code "IBANK".
        assertEquals("IBANK", payIntent.getStringExtra("selected_payment_code"));
        String request = payIntent.getStringExtra("payment_request_json_string");
        // The request must name the bank picked in checkoutAndPay; the message prints the whole
        // request on failure.
        assertTrue(request, request.contains("\"bank.code\":\"SHB\""));
        PaymentActivity pay = startPayment(payIntent);
        // Payments are not set to succeed in this test, so this is the processor's unpaid answer.
        String answer = processorAnswer(request);
        JSIPayDetailErrors errors = (JSIPayDetailErrors) pageInterface(pay, "errorCallback");
        fromPage(() -> errors.onPaymentDetailsError(answer));
        CustomAlertDialog error = alert();
        // The error text is checked by substring, since the dialog's texts are joined with
        // toString.
        assertTrue(texts(error).toString().contains("Error !, The payment was not completed and no money was taken."));
        // The positive button on the error closes the payment screen.
        AppRunner.click(error.findViewById(R.id.positiveActionButton));
        assertTrue(pay.isFinishing());
        // Checkout gets the payment screen's result and stays open for a retry.
        shadowOf(checkout).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertFalse(checkout.isFinishing());

        // Tried again and cancelled on the page: "No" stays, "Yes" leaves; after a second failed
        // try the checkout offers a call to customer care.
        AppRunner.waitFor("the reloaded order", () -> checkout.getOrder() != null && texts(checkout).contains("Net Banking"));
        AppRunner.click(checkout.findViewById(R.id.button_checkout_confirm_order));
        Intent again = AppRunner.nextStartedActivity("the payment screen");
        PaymentActivity second = startPayment(again);
        JSIPayCancel cancel = (JSIPayCancel) pageInterface(second, "cancelCallback");
        // A fresh answer for the second attempt's request goes with the cancel.
        String cancelled = processorAnswer(again.getStringExtra("payment_request_json_string"));
        fromPage(() -> cancel.onPaymentInputCancel(cancelled));
        CustomAlertDialog confirm = alert();
        // The question ends with a space, so it is matched with that exact text.
        assertTrue(texts(confirm).contains("Are you sure you want to cancel the transaction "));
        AppRunner.click(confirm.findViewById(R.id.negativeActionButton));
        // "No" leaves the payment screen open.
        assertFalse(second.isFinishing());
        // The cancel call is made again with an empty string and still shows the confirm dialog.
        fromPage(() -> cancel.onPaymentInputCancel(""));
        AppRunner.click(alert().findViewById(R.id.positiveActionButton));
        assertTrue(second.isFinishing());
        // This second failed attempt makes checkout offer a call to customer care.
        shadowOf(checkout).receiveResult(again, shadowOf(second).getResultCode(), null);
        CustomAlertDialog care = alert();
        assertTrue(texts(care).containsAll(List.of("Having trouble placing your order? Call our customer care at 18000001235",
                "Call now")));
    }

    @Test
    public void paidTheOrderIsPlacedShownWithItsNumberAndListedInMyOrders() throws Exception {
        // Reset by unpaid after the test.
        sBackend.setPaymentsSucceed(true);
        CheckoutActivity checkout = checkoutAndPay();
        Intent payIntent = AppRunner.nextStartedActivity("the payment screen");
        PaymentActivity pay = startPayment(payIntent);
        String answer = processorAnswer(payIntent.getStringExtra("payment_request_json_string"));
        // A paid answer goes to the interface registered as "callback", not to the error or cancel
        // ones.
        JavaScriptInterfacePayResponse response = (JavaScriptInterfacePayResponse) pageInterface(pay, "callback");
        fromPage(() -> response.paymentResponse(answer));
        Intent completeIntent = AppRunner.nextStartedActivity("the order placed screen");
        assertEquals(OrderCompleteActivity.class.getName(), completeIntent.getComponent().getClassName());
        // The payment screen starts the order confirmation screen and finishes itself.
        assertTrue(pay.isFinishing());
        String orderId = completeIntent.getStringExtra("orderId");
        // The order id passed on must be the first of the account's orders on the backend.
        assertEquals(orderId, sBackend.orderIds(ASHA).get(0));
        // Checkout, told the payment went through, closes.
        shadowOf(checkout).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        // Checkout closes once it receives the paid result.
        assertTrue(checkout.isFinishing());

        OrderCompleteActivity complete = AppRunner.start(OrderCompleteActivity.class, completeIntent);
        assertTrue(texts(complete).contains("Thank you for your order! Your order number is " + orderId + "."));
        assertTrue(texts(complete).toString(), texts(complete).contains("Beat Mini Bluetooth Speaker"));
        // The item's track button opens its tracking page from this screen too.
        AppRunner.click(button(complete, "Track Item"));
        Intent track = AppRunner.nextStartedActivity("the tracking page");
        assertEquals(WebViewForSelfServiceActivity.class.getName(), track.getComponent().getClassName());
        // The tracking URL is the backend's domain, the track path, and the order id with "01"
        // appended. The tracking screen's title is the button's label.
        assertEquals(sBackend.getDomain() + "services/misc/selfservice/track/" + orderId + "01", track.getStringExtra("url"));
        assertEquals("Track Item", track.getStringExtra("title"));
        // Placing the order emptied the cart.
        assertEquals(0, CartFeature.getInstance().getCartCount());
        AppRunner.click(complete.findViewById(R.id.button_continue_shopping));
        Intent home = AppRunner.nextStartedActivity("the home screen");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Continue shopping starts home with the "HOME" start view.
        assertEquals("HOME", home.getStringExtra("home_start_view_name"));

        // My Orders lists the new order first.
        OrdersActivity orders = AppRunner.start(OrdersActivity.class,
                new Intent(complete, OrdersActivity.class).putExtra(OrdersActivity.EXTRA_ORDER_ID, ""));
        AppRunner.waitFor("my orders", () -> texts(orders).contains("Order Id: " + orderId));
    }
}
