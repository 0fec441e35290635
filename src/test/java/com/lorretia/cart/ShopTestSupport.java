package com.lorretia.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.LoginActivityController;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the shop tests share: new shoppers, an item put in the cart, the way from the cart to
 * checkout, a popup-menu tap, a second device of the same user that works on the stand-in
 * directly, and a logout for tests that start as a guest.
 */
public final class ShopTestSupport {
    /** The password of the shoppers that newShopper signs up. */
    public static final String PASSWORD = "Shopper@123";
    private static int sShoppers;

    private ShopTestSupport() {
    }

    /**
     * Signs a new shopper up at the stand-in, with an empty cart and wishlist and no address, so
     * that a test starts from a known state; returns the e-mail address to log in with.
     */
    public static String newShopper() throws Exception {
        int n = ++sShoppers;
        String email = "shopper" + n + "@mail.example";
        post(AppRunner.backend().getDomain() + "services/secure/user/notoken/signup", "",
                "phone=70000000" + (10 + n) + "&email=" + email + "&password=" + PASSWORD);
        return email;
    }

    /**
     * Puts one piece of an item in the signed-in user's cart, as the product page's button does.
     */
    public static void addToCart(String itemId, int price) {
        final String[] result = new String[1];
        new CartController().addToCart(itemId, price, 1, new ICallback<Boolean, List<ResponseError>>() {
            @Override
            public void success(Boolean added) {
                result[0] = "";
            }

            @Override
            public void failure(List<ResponseError> errors) {
                result[0] = errors.get(0).getErrorMessage();
            }
        }, "PDP", "");
        AppRunner.waitFor("the add to cart", () -> result[0] != null);
        assertEquals("", result[0]);
    }

    /** The cart's checkout button from the home screen; returns checkout once its summary has loaded. */
    public static CheckoutActivity checkoutFromCart(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_cart_icon);
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment
                && home.findViewById(R.id.cart_checkout_button) != null && home.findViewById(R.id.cart_checkout_button).isShown());
        AppRunner.click(home.findViewById(R.id.cart_checkout_button));
        Intent intent = AppRunner.nextStartedActivity("checkout");
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        CheckoutActivity checkout = AppRunner.start(CheckoutActivity.class, intent);
        AppRunner.waitFor("the order summary", () -> checkout.getOrder() != null
                && AppRunner.visibleTexts(checkout.getWindow().getDecorView()).contains("Amount Payable"));
        return checkout;
    }

    /**
     * Taps an entry of the popup menu on screen, as a user does.
     */
    public static void pickPopupItem(Activity activity, String title) {
        tapPopupItem(activity, title);
        AppRunner.waitFor("the menu", () -> true);
    }

    /** Taps an entry of the popup menu on screen without letting the main looper run. */
    public static void tapPopupItem(Activity activity, String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            for (ListView list : find(views.get(i), ListView.class, new ArrayList<>())) {
                ListAdapter adapter = list.getAdapter();
                for (int p = 0; p < adapter.getCount(); p++) {
                    Object item = adapter.getItem(p);
                    if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                        list.performItemClick(list.getChildAt(p), p, adapter.getItemId(p));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /** The index of the shown row of a list that shows the text. */
    public static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.visibleTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The shown views of a class under a root, in view order.
     */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Logs the user out as the drawer's sign-out does, for tests that start as a guest.
     */
    public static void logOut() throws InterruptedException {
        Thread logout = new Thread(() -> new LoginActivityController().logoutUser());
        logout.start();
        logout.join();
        AppRunner.waitFor("the logout", () -> true);
    }

    /**
     * Logs the user in from a second device straight at the stand-in and posts a form there.
     */
    public static void postFromAnotherDevice(String identity, String password, String path, String form)
            throws Exception {
        String domain = AppRunner.backend().getDomain();
        String login = post(domain + "services/secure/user/login", "", "identity=" + identity + "&password=" + password);
        String token = JsonParser.parseString(login).getAsJsonObject().get("hs18_auth_app").getAsString();
        post(domain + "services" + path, token, form);
    }

    private static String post(String url, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-HS18-App-ID", "second-device");
        connection.setRequestProperty("hs18_auth_app", token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
