/*
 * Tests the shake-to-coupon flow under Robolectric. An accelerometer is registered before each
 * test, and shake sends simulated sensor events with real pauses between them. On the home screen
 * a shake opens the coupon dialog over the TV fragment. On other screens it starts HomeActivity
 * with the live_on_tv extra and the coupon, which shakeOn checks and the second test then starts
 * by hand. The first test reads the coupon straight from the backend with instaCoupon, compares it
 * with the dialog, and then walks the dialog's lists to a quick-buy checkout.
 */
package com.lorretia.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Order;
import com.lorretia.tv.TVMainFragment;
import com.lorretia.ui.activities.AboutActivity;
import com.lorretia.ui.activities.CustomerSupportActivity;
import com.lorretia.ui.activities.FullScreenGalleryActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.fragments.HomeFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The insta coupon: shaking the phone on a screen that listens for it fetches the coupon of
 * the show on air, which opens on live TV; the coupon dialog redeems it with a quick buy or is
 * cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaCouponTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    /** The phone has an accelerometer. */
    @Before
    public void accelerometer() {
        // Registered before every test, so getDefaultSensor in shake finds an accelerometer.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Each test starts signed out; the first signs in at once, the second partway through.
        AppRunner.signOut();
    }

    @Test
    public void shakingTheHomeScreenOpensTheCouponOnLiveTvAndRedeemsItWithAQuickBuy() throws Exception {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        HomeActivity home = AppRunner.startHome();
        // Two jolts are needed; the second test shows that one is not enough.
        shake(2);
        Dialog dialog = couponDialog();
        assertTrue(AppRunner.topFragment(home) instanceof TVMainFragment);
        JsonObject coupon = instaCoupon();
        List<String> texts = AppRunner.visibleTexts(dialog.getWindow().getDecorView());
        // The heading, the code line and the server's help text must all appear; the visible texts
        // are the failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Insta Coupon", "Coupon Code TVINSTA200",
                coupon.get("couponHelpText").getAsString())));
        ListView products = (ListView) dialog.findViewById(R.id.products_list_view);
        // productIds is a comma-separated string from the server.
        List<String> ids = Arrays.asList(coupon.get("productIds").getAsString().split(","));
        // Products the app has cached are listed first, then the ones it fetched.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            String row = rowText(products, i);
            // The id is the text after the last " - ", and adding 3 skips the separator; for
            // example, "Phone - 1001" gives "1001".
            shown.add(row.substring(row.lastIndexOf(" - ") + 3));
        }
        assertEquals(new HashSet<>(ids), new HashSet<>(shown));
        // Sets ignore the cache-first order, and the equal sizes catch a product listed twice.
        assertEquals(ids.size(), shown.size());

        // Going on without a product asks for one.
        Button redeem = (Button) dialog.findViewById(R.id.button_redeem);
        AppRunner.click(redeem);
        // With no product picked, the button only shows a toast and the dialog stays open.
        assertEquals("Please select product", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        pick(products, 0);
        // A product with options turns the button into Next and may show an item list. An item is
        // picked only when that list is visible, so every path ends at Redeem.
        if (redeem.getText().toString().equals("Next")) {
            AppRunner.click(redeem);
            ListView items = (ListView) dialog.findViewById(R.id.items_list_view);
            if (items.getVisibility() == View.VISIBLE) {
                pick(items, 0);
            }
        }
        assertEquals("Redeem", redeem.getText().toString());
        AppRunner.click(redeem);
        Intent checkout = AppRunner.nextStartedActivity("the checkout");
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // Redeem starts checkout as a quick buy and closes the dialog.
        assertTrue(checkout.getBooleanExtra("is_quick_buy", false));
        assertFalse(dialog.isShowing());
        // The coupon went with the order: applied, or refused with the reason (a minimum value).
        Order order = CheckoutFeature.getInstance().getOrderItem();
        // The coupon code and the toast message are joined, so the check passes whether the coupon
        // was applied or refused with a message naming it.
        assertTrue(order.getPricing().getDiscountCouponCode() + order.getCheckoutToastMsg(),
                (order.getPricing().getDiscountCouponCode() + order.getCheckoutToastMsg()).contains("TVINSTA200"));
    }

    @Test
    public void everyScreenThatListensHandsTheCouponToLiveTvWhereItCanBeCancelled() throws Exception {
        // A single jolt is not a shake.
        ActivityController<AboutActivity> about = open(AboutActivity.class, new Intent());
        shake(1);
        AppRunner.waitFor("a moment", () -> true);
        // A single jolt must leave no recorded activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The home intent from the About screen is kept, to start home with later.
        Intent toHome = shakeOn(about);

        shakeOn(open(CustomerSupportActivity.class, new Intent()));
        shakeOn(open(FullScreenGalleryActivity.class, new Intent()
                .putStringArrayListExtra(FullScreenGalleryActivity.URL_LIST, new ArrayList<>())));
        // The last three screens are opened signed in.
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        shakeOn(open(ProfileActivity.class, new Intent()));
        shakeOn(open(OrdersActivity.class, new Intent()));
        shakeOn(open(AddressListActivity.class, new Intent()));

        // Starting home with the kept intent opens live TV together with the coupon dialog.
        HomeActivity home = AppRunner.start(HomeActivity.class, toHome);
        Dialog dialog = couponDialog();
        assertTrue(AppRunner.topFragment(home) instanceof TVMainFragment);
        dialog.cancel();
        AppRunner.waitFor("the dialog to close", () -> !dialog.isShowing());
        // Cancelling the dialog leaves the TV fragment on top; back then returns to the home feed.
        assertTrue(AppRunner.topFragment(home) instanceof TVMainFragment);
        home.onBackPressed();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(home) instanceof HomeFragment);
    }

    // ------------------------------------------------------------------ helpers

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Jolts the phone, as a hand does, a number of times half a second and more apart.
     */
    private static void shake(int jolts) throws InterruptedException {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < jolts; i++) {
            // The values give a magnitude of about 30.3 (the square root of 784 + 36 + 96.04),
            // over three times the 9.8 of gravity at rest. Timestamps come from System.nanoTime,
            // so the pauses also show in the event times.
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {28f, -6f, 9.8f})
                    .setTimestamp(System.nanoTime()).build());
            // A real 600 ms pause per jolt, so two jolts cost over a second of test time.
            Thread.sleep(600);
        }
    }

    /**
     * Shakes a screen other than the home screen: it fetches the coupon and starts the home screen
     * with it for live TV.
     */
    private static Intent shakeOn(ActivityController<? extends Activity> screen) throws InterruptedException {
        shake(2);
        // The label names the shaken screen, so a missing start says which screen failed.
        Intent home = AppRunner.nextStartedActivity("the home screen from " + screen.get().getLocalClassName());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("live_on_tv", home.getStringExtra("home_start_view_name"));
        // The coupon travels as a serialized InstaCouponDetails under "insta" and must carry code
        // TVINSTA200 and at least one product.
        InstaCouponDetails details = (InstaCouponDetails) home.getSerializableExtra("insta");
        assertEquals("TVINSTA200", details.getCouponCode());
        assertFalse(details.getProductsList().isEmpty());
        // The home screen comes to the front.
        screen.pause().stop();
        // Only the intent from the first call is used later.
        return home;
    }

    /** Opens a screen as the app does, with the extras it is given. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras) {
        // setClass points the given intent, extras included, at the screen.
        extras.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup runs create, start and resume, so the screen is in the foreground when shaken.
        ActivityController<T> controller = Robolectric.buildActivity(screen, extras).setup();
        AppRunner.waitFor(screen.getSimpleName(), () -> true);
        return controller;
    }

    private static Dialog couponDialog() {
        // Polled until the latest dialog is showing and holds the coupon title view, which tells
        // it apart from other dialogs.
        AppRunner.waitFor("the coupon dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.insta_coupon_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Product rows carry their label in the tv_pdp_option_size view.
        return ((android.widget.TextView) row.findViewById(R.id.tv_pdp_option_size)).getText().toString();
    }

    /** Taps a row of a list in the dialog. */
    private static void pick(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Uses the laid-out child when the row is on screen, offset by the first visible position;
        // otherwise the adapter builds the row so the click still has a view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = adapter.getView(position, null, list);
        }
        list.performItemClick(row, position, adapter.getItemId(position));
        AppRunner.waitFor("the pick", () -> true);
    }

    /** The coupon the stand-in offers now. */
    private static JsonObject instaCoupon() throws Exception {
        // Read from the backend, so the test compares the dialog with what the server returns and
        // not with fixed text.
        URL url = new URL(AppRunner.backend().getDomain() + "services/promotions/insta/coupon");
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
