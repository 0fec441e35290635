package com.lorretia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.fragments.HomeFragment;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import backend.BackendStandIn;

/**
 * The cart jobs: its screen, quantity changes and removal, the move of a row to the wishlist and
 * the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    private static final String ASHA = "asha.rao@mail.example";
    private static final String VIKRAM = "vikram.s@mail.example";

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @Test
    public void cartScreenShowsItemsPricesAndNotesAndOpensAProduct() {
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        CartFragment cart = openCart(home);
        List<String> texts = AppRunner.visibleTexts(cart.getView());
        assertTrue(texts.toString(), texts.contains("Beat Mini Bluetooth Speaker"));
        assertTrue(texts.toString(), texts.contains("Qty: 1"));
        assertTrue(texts.toString(), texts.contains("You will save R 1400 on this order"));
        assertTrue(texts.toString(), texts.contains("Tax free"));
        assertTrue(texts.toString(), texts.contains("Free"));
        assertTrue(texts.toString(), texts.contains("Proceed to Checkout"));
        assertEquals("Cart (1)", cartMenu(home).getTitle().toString());

        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.waitFor("the product page", () -> AppRunner.topFragment(home) instanceof ProductDetailFragment);
    }

    @Test
    public void quantityChangeAndRemovalReachTheStandIn() {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(VIKRAM, "Vikram@123");
        addToCart("103101", 249);
        addToCart("102201", 499);
        CartFragment cart = openCart(home);
        ListView list = cart.getView().findViewById(R.id.cart_fragment_list);
        assertEquals(2, list.getAdapter().getCount());

        openRowMenu(list, rowOf(list, "Learn Yoga in 30 Days"));
        pickPopupItem(home, "Edit Quantity");
        Dialog edit = ShadowDialog.getLatestDialog();
        AppRunner.click(edit.findViewById(R.id.addCart_popup_quantity_increase_iv));
        AppRunner.click(edit.findViewById(R.id.positiveActionButton));
        AppRunner.waitFor("the new quantity", () -> AppRunner.visibleTexts(cart.getView()).contains("Qty: 2"));

        openRowMenu(list, rowOf(list, "FitCore Yoga Mat 6mm"));
        pickPopupItem(home, "Remove");
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppRunner.click(confirm.findViewById(R.id.negativeActionButton));
        AppRunner.waitFor("the removal", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, backend.cartItemCount(VIKRAM));
        assertEquals("Cart (1)", cartMenu(home).getTitle().toString());
    }

    @Test
    public void cartBadgeFollowsTheStandInsCount() throws Exception {
        BackendStandIn backend = AppRunner.backend();
        HomeActivity home = AppRunner.startHome();
        AppRunner.login(ASHA, "Secret@123");
        int lines = backend.cartItemCount(ASHA);
        AppRunner.waitFor("the badge after login", () -> ("Cart (" + lines + ")").equals(cartMenu(home).getTitle().toString()));

        // The same user adds an item on another device; back on the home feed the badge follows.
        addOnAnotherDevice(ASHA, "Secret@123", "102401");
        assertEquals(lines + 1, backend.cartItemCount(ASHA));
        assertTrue(home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_wishlist_icon)));
        AppRunner.waitFor("the wishlist", () -> !(AppRunner.topFragment(home) instanceof HomeFragment));
        home.onBackPressed();
        AppRunner.waitFor("the badge on the home feed", () -> ("Cart (" + (lines + 1) + ")")
                .equals(cartMenu(home).getTitle().toString()));

        // The home feed hands its count over from a worker thread once the screen is laid out.
        View root = home.getWindow().getDecorView();
        for (int i = 0; i < 100 && root.isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                home.updateCartCount(lines + 5);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(String.valueOf(thrown[0]), thrown[0]);
        AppRunner.waitFor("the badge", () -> ("Cart (" + (lines + 5) + ")").equals(cartMenu(home).getTitle().toString()));
    }

    /**
     * Logs the user in from a second device straight at the stand-in and adds an item there.
     */
    private static void addOnAnotherDevice(String identity, String password, String itemId) throws Exception {
        String domain = AppRunner.backend().getDomain();
        String login = post(domain + "services/secure/user/login", "", "identity=" + identity + "&password=" + password);
        String token = JsonParser.parseString(login).getAsJsonObject().get("hs18_auth_app").getAsString();
        post(domain + "services/cart/add", token, "itemId=" + itemId + "&itemQty=1&dataSource=PDP");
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

    private static void addToCart(String itemId, int price) {
        final boolean[] done = new boolean[1];
        new CartController().addToCart(itemId, price, 1, new ICallback<Boolean, List<ResponseError>>() {
            @Override
            public void success(Boolean added) {
                done[0] = true;
            }

            @Override
            public void failure(List<ResponseError> errors) {
                throw new AssertionError(errors.get(0).getErrorMessage());
            }
        }, "PDP", "");
        AppRunner.waitFor("the add to cart", () -> done[0]);
    }

    static MenuItem cartMenu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cart_icon);
    }

    static CartFragment openCart(HomeActivity home) {
        assertTrue(home.onOptionsItemSelected(cartMenu(home)));
        AppRunner.waitFor("the cart", () -> AppRunner.topFragment(home) instanceof CartFragment
                && !((CartFragment) AppRunner.topFragment(home)).mProgressDialog.isShowing());
        return (CartFragment) AppRunner.topFragment(home);
    }

    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.visibleTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void openRowMenu(ListView list, int row) {
        AppRunner.click(list.getChildAt(row).findViewById(R.id.dots));
    }

    /**
     * Taps an entry of the popup menu on screen, as a user does.
     */
    static void pickPopupItem(Activity activity, String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView list = findList(views.get(i));
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (adapter.getItem(p) instanceof MenuItem && title.equals(((MenuItem) adapter.getItem(p)).getTitle().toString())) {
                    list.performItemClick(list.getChildAt(p), p, adapter.getItemId(p));
                    AppRunner.waitFor("the menu", () -> true);
                    return;
                }
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
