/*
 * Tests of push handling that play the platform's part. receive builds the message intent and runs
 * the listener service, and the notification manager's shadow is then searched by title for the
 * notification it posted. A tap is played by taking the saved intent from the notification's
 * pending intent and running it through the startup screen, which must start HomeActivity. The
 * test then starts that activity itself, or delivers the intent to one already open, and waits for
 * the expected top fragment and texts. The notifier singleton is cleared before each test.
 */
package com.lorretia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorretia.AppRunner;
import com.lorretia.activity.HSGcmListenerService;
import com.lorretia.activity.R;
import com.lorretia.activity.RegistrationIntentService;
import com.lorretia.cart.CartFragment;
import com.lorretia.features.NotificationFeature;
import com.lorretia.receivers.NotificationBroadcastReceiver;
import com.lorretia.tv.TVMainFragment;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.ui.fragments.CategoryItemFragment;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.ui.fragments.WebViewFragment;
import com.moengage.addon.inbox.InboxActivity;
import com.moengage.push.PushManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

/**
 * Push notifications: the push token reaches the server and the push service; a push
 * message shows a notification that opens the screen its type names; the offer notification's
 * button goes through NotificationBroadcastReceiver; the toolbar's bell lists the pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class. The result is not kept because the tests call
        // AppRunner.backend() again when they need it.
        AppRunner.backend();
    }

    @Before
    public void freshNotifier() throws Exception {
        // The notifier keeps the context of the application it was made in, and each test has its own.
        Field instance = NotificationFeature.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app; returns the service start it asked for. */
    private static Intent launch() {
        AppRunner.start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /** A push message as the platform hands it to the app's listener service. */
    private static void receive(String title, String... data) {
        Intent message = new Intent().putExtra("from", "push-sender").putExtra("title", title);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(HSGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns the first posted notification whose title equals the argument, or null.
     * String.valueOf turns a missing title into "null" rather than throwing.
     */
    private static Notification shown(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    /** Receives a push and returns the notification it shows. */
    private static Notification push(String title, String... data) {
        receive(title, data);
        Notification notification = shown(title);
        assertNotNull("the notification " + title, notification);
        return notification;
    }

    /** The splash screen started with this intent; returns the home screen's intent it starts. */
    private static Intent throughStartup(Intent intent) {
        // The notification must route through the startup screen, which then has to start
        // HomeActivity.
        assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
        AppRunner.start(StartupActivity.class, intent);
        Intent home = AppRunner.nextStartedActivity("the home screen");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /**
     * The content intent's saved intent is what a tap would launch.
     */
    private static Intent tap(Notification notification) {
        return throughStartup(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /**
     * Only texts inside the home container, so toolbar labels do not count as screen content.
     */
    private static List<String> screen(HomeActivity home) {
        return AppRunner.visibleTexts(home.findViewById(R.id.home_activity_container));
    }

    @Test
    public void theLaunchRegistersThePushTokenWithTheServerAndThePushService() {
        // Clearing the flag lets the launch register the token again.
        NotificationFeature.getInstance().setGCMTokenFlag(false);
        Robolectric.buildService(RegistrationIntentService.class, launch()).create().startCommand(0, 1);
        AppRunner.waitFor("the token at the push service", () -> PushManager.getInstance().getToken() != null);
        String token = PushManager.getInstance().getToken();
        AppRunner.waitFor("the token at the server", () -> AppRunner.backend().pushTokens().contains(token));
        // The count is taken after the first registration so the second launch can be shown to add
        // nothing.
        int registered = AppRunner.backend().pushTokens().size();

        // Later launches hand over the same token.
        Robolectric.buildService(RegistrationIntentService.class, launch()).create().startCommand(0, 1);
        AppRunner.waitFor("the registration", () -> token.equals(PushManager.getInstance().getToken()));
        assertEquals(registered, AppRunner.backend().pushTokens().size());
    }

    @Test
    public void aRefusedTokenIsSentAgainAndAnAcceptedOneOnlyOnce() {
        // Clears the sent flag first, as the launch test does.
        NotificationFeature.getInstance().setGCMTokenFlag(false);
        // The server refuses a blank token; the refusal is kept, so the next token is sent.
        assertFalse(NotificationFeature.getInstance().registerGCMToken(" "));
        int before = AppRunner.backend().pushTokens().size();
        // "token-one" is accepted and adds exactly one entry on the server.
        assertTrue(NotificationFeature.getInstance().registerGCMToken("token-one"));
        assertEquals(before + 1, AppRunner.backend().pushTokens().size());
        // Once accepted, registration is not repeated.
        assertTrue(NotificationFeature.getInstance().registerGCMToken("token-two"));
        assertFalse(AppRunner.backend().pushTokens().contains("token-two"));
    }

    @Test
    public void aProductPushShowsItsNotificationAndTheTapOpensTheProduct() {
        // A "pdp" push names the product by productId.
        Notification notification = push("Price drop", "type", "pdp", "message", "The Nova X5 costs less today.",
                "productId", "1001");
        // The message extra becomes the notification's text.
        assertEquals("The Nova X5 costs less today.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        HomeActivity home = AppRunner.start(HomeActivity.class, tap(notification));
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment
                && screen(home).contains("Nova X5 Smartphone 64 GB"));
    }

    @Test
    public void eachPushTypeOpensTheScreenItNames() {
        // The first tap starts a fresh home screen. Each later tap is delivered with newIntent to
        // the same instance, as when the app is already open.
        HomeActivity home = AppRunner.start(HomeActivity.class, tap(push("Decor offer", "type", "offer",
                "message", "Decorate for less", "promoCode", "HOME_DECOR")));
        AppRunner.waitFor("the offer", () -> AppRunner.topFragment(home) instanceof CategoryItemFragment
                && screen(home).contains("Lumina Wall Clock Vintage"));

        AppRunner.newIntent(home, tap(push("Your cart", "type", "cart_page", "message", "Items wait in your cart")));
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment);

        AppRunner.newIntent(home, tap(push("Decor page", "type", "offer_page", "message", "All decor offers",
                "promoCode", "HOME_DECOR")));
        AppRunner.waitFor("the offer page", () -> AppRunner.topFragment(home) instanceof CategoryItemFragment
                && screen(home).contains("Lumina Wall Clock Vintage"));

        AppRunner.newIntent(home, tap(push("On air", "type", "live_tv", "message", "Watch the show live")));
        AppRunner.waitFor("live TV", () -> AppRunner.topFragment(home) instanceof TVMainFragment);

        // A category push with a catId opens a HomeFragment that lists that category's products.
        AppRunner.newIntent(home, tap(push("Audio week", "type", "cat_page", "message", "Speakers on sale", "catId", "130")));
        AppRunner.waitFor("the category", () -> AppRunner.topFragment(home) instanceof HomeFragment
                && screen(home).containsAll(List.of("Sonic Soundbar 120W", "Beat Mini Bluetooth Speaker")));

        AppRunner.newIntent(home, tap(push("Monsoon sale", "type", "web", "message", "Read all about it",
                "url", "https://www.shop.example/offers/monsoon-sale")));
        AppRunner.waitFor("the web page", () -> AppRunner.topFragment(home) instanceof WebViewFragment);

        // An order_status push opens no fragment; home starts OrdersActivity with the push's order
        // id.
        AppRunner.newIntent(home, tap(push("Shipped", "type", "order_status", "message", "Your order is on its way",
                "orderId", "7000101")));
        Intent orders = AppRunner.nextStartedActivity("the orders screen");
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("7000101", orders.getStringExtra(OrdersActivity.EXTRA_ORDER_ID));

        // The update notification's content intent is not passed through the startup screen. It is
        // a VIEW intent for the app's store listing.
        Intent store = shadowOf(push("Update", "type", "app_update", "message", "A new version is out").contentIntent)
                .getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorretia.activity", store.getDataString());
    }

    @Test
    public void anUntypedPushOpensHome() {
        // A push with no type still posts a notification, and its tap opens the home feed.
        Notification plain = push("Hello", "message", "Thanks for shopping with us");

        HomeActivity home = AppRunner.start(HomeActivity.class, tap(plain));
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(home) instanceof HomeFragment
                && screen(home).contains("Deal of the Day"));
    }

    @Test
    public void theOfferButtonGoesThroughTheReceiverToTheOffer() throws Exception {
        // A loopback HTTP server on a free port (port 0) serves the notification's picture.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        // Every path answers 200 with the same PNG bytes and their exact length.
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        images.start();
        try {
            receive("Decor deals", "type", "offer", "message", "Lamps and clocks", "promoCode", "HOME_DECOR",
                    "imageUrl", "http://127.0.0.1:" + images.getAddress().getPort() + "/decor.png");
            // The offer notification is posted only after its picture is fetched, so the test
            // waits for it.
            AppRunner.waitFor("the offer with its picture", () -> shown("Decor deals") != null);
        } finally {
            // The server is stopped even if the wait above fails.
            images.stop(0);
        }
        Notification.Action button = shown("Decor deals").actions[0];
        // The offer button's pending intent holds a broadcast with the receiver's offer action.
        Intent broadcast = shadowOf(button.actionIntent).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.OFFER_BROADCAST, broadcast.getAction());
        AppRunner.deliver(broadcast);

        // The receiver starts an activity that carries the same action on to the startup screen.
        Intent startup = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationBroadcastReceiver.OFFER_BROADCAST, startup.getAction());
        HomeActivity home = AppRunner.start(HomeActivity.class, throughStartup(startup));
        AppRunner.waitFor("the offer", () -> AppRunner.topFragment(home) instanceof CategoryItemFragment
                && screen(home).contains("Lumina Wall Clock Vintage"));

        // A broadcast without an action is not passed on.
        new NotificationBroadcastReceiver().onReceive(app(), new Intent(app(), NotificationBroadcastReceiver.class));
        // The receiver started nothing for the broadcast with no action.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theBellListsThePushesAndARowCanBeDeleted() {
        // The order push is received second; the inbox shows it first.
        receive("Inbox sale", "type", "offer", "message", "Up to 50% off", "promoCode", "HOME_DECOR");
        receive("Inbox order", "type", "order_status", "message", "Order 7000102 is on its way", "orderId", "7000102");
        HomeActivity home = AppRunner.startHome();
        shadowOf(home).clickMenuItem(R.id.menu_noti_icon);
        Intent intent = AppRunner.nextStartedActivity("the inbox");
        assertEquals(InboxActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the inbox through create, start and resume so that its list is laid out.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        List<String> rows = AppRunner.visibleTexts(inbox.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.containsAll(List.of("Inbox order", "Order 7000102 is on its way",
                "Inbox sale", "Up to 50% off")));
        // Newer pushes are listed above older ones.
        assertTrue(rows.indexOf("Inbox order") < rows.indexOf("Inbox sale"));

        // The inbox's list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        int count = list.getCount();
        AppRunner.click(list.getChildAt(0).findViewById(R.id.imgClose));
        // The close icon on the first row removes that row from the list.
        assertEquals(count - 1, list.getCount());
        rows = AppRunner.visibleTexts(inbox.getWindow().getDecorView());
        // The deleted row's title is gone, and the other push is still listed.
        assertFalse(rows.contains("Inbox order"));
        assertTrue(rows.contains("Inbox sale"));
    }
}
