/*
 * Checks the orders screen's paging, its search by order id, opening an order handed over through
 * the login screen, the empty state and an expired session. The backend is set up once for the
 * class, and each test ends signed out. The first test places seven orders so that the list runs
 * past one page: the first page holds 10 rows, and scrolling to the last of them loads an 11th.
 * Searches are sent with the keyboard's done action, and the results show up as the top fragment,
 * a toast or a dialog.
 */
package com.lorretia.ui.activities;

import static com.lorretia.ui.activities.OrderScreens.ASHA;
import static com.lorretia.ui.activities.OrderScreens.row;
import static com.lorretia.ui.activities.OrderScreens.screen;
import static com.lorretia.ui.activities.OrderScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.services.ProfileService;
import com.lorretia.ui.fragments.OrderDetailsFragment;
import com.lorretia.ui.fragments.OrdersFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * My orders: opened from the drawer and after a login (the order push runs in
 * PushNotificationTest); the list pages in as it scrolls, a search by order id opens that order,
 * and an order id handed to the screen opens it on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {

    @BeforeClass
    public static void startBackend() {
        AppRunner.backend();
    }

    @After
    public void signOut() {
        AppRunner.signOut();
    }

    @Test
    public void ordersFromTheDrawerPageInAsTheListScrollsAndASearchOpensAnOrder() {
        AppRunner.login(ASHA, "Secret@123");
        // Seven orders of item 102401 at 199 each, placed through the cart, checkout and payment
        // answer.
        OrderScreens.placeOrders("102401", 199, 7);
        List<String> ids = AppRunner.backend().orderIds(ASHA);

        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        assertEquals("My Orders", orders.getTitle().toString());
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // Exactly one page of 10 rows is loaded at first.
        assertEquals(10, list.getAdapter().getItemCount());
        // ids.get(0) is expected on the first page, showing its item's name.
        assertTrue(AppRunner.visibleTexts(row(orders, ids.get(0))).contains("Glow Herbal Face Wash 150 ml"));

        // The oldest order is not on the first page: the search asks the server for it.
        EditText search = orders.findViewById(R.id.et_order_search);
        search.setText("7000101");
        // The done action starts the search. Order 7000101 is not on the first page, so it must
        // come from the server and open in the details screen.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.waitFor("the order found", () -> top(orders) instanceof OrderDetailsFragment
                && screen(orders).contains("Beat Pro Wireless Headphones"));
        assertEquals("7000101", text(orders, R.id.order_detail_title));
        orders.onBackPressed();
        AppRunner.waitFor("the list again", () -> top(orders) instanceof OrdersFragment);

        // Scrolling to the end of the page loads the next one.
        RecyclerView shown = orders.findViewById(R.id.recyclerView);
        // Scrolling to position 9, the last row of the page, loads the next page, which brings the
        // count to 11 and the row of 7000101 with its status.
        shown.scrollToPosition(9);
        AppRunner.waitFor("the next page", () -> shown.getAdapter().getItemCount() == 11);
        assertTrue(AppRunner.visibleTexts(row(orders, "7000101")).containsAll(List.of("Beat Pro Wireless Headphones", "Delivered")));
    }

    @Test
    public void afterALoginFromTheOrdersTheOrderAskedForOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The extras name the orders screen as the login's origin and 7000102 as its value. After
        // signing in, the app starts OrdersActivity, which opens that order's details by itself.
        intent.putExtra("started_from_class_key", LoginActivity.STARTED_FROM_CLASS_VALUES.Orders.name());
        intent.putExtra("started_from_class_value", "7000102");
        LoginActivity login = AppRunner.start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.edtUser)).setText(ASHA);
        ((EditText) login.findViewById(R.id.edtPass)).setText("Secret@123");
        AppRunner.click(login.findViewById(R.id.sign_in_button));

        OrdersActivity orders = OrderScreens.start(AppRunner.nextStartedActivity("the orders after the login"));
        AppRunner.waitFor("the order", () -> top(orders) instanceof OrderDetailsFragment);
        assertEquals("7000102", text(orders, R.id.order_detail_title));
        assertTrue(screen(orders).containsAll(List.of("FitCore Yoga Mat 6mm", "The Art of Home Cooking")));
    }

    @Test
    public void aSearchNeedsAnIdAndSaysWhenTheServerHasNoSuchOrder() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer(ASHA, "Secret@123");
        EditText search = orders.findViewById(R.id.et_order_search);
        // An empty search only toasts error_searchtext_order_id, and the list stays as it is.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(orders.getString(R.string.error_searchtext_order_id), ShadowToast.getTextOfLatestToast());

        search.setText("7999999");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown id brings a dialog that names it, while the list stays on top and the clear
        // icon shows for the entered text.
        AppRunner.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null
                && AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("We could not find the order 7999999."));
        assertTrue(top(orders) instanceof OrdersFragment);
        assertEquals(android.view.View.VISIBLE, orders.findViewById(R.id.iv_order_search_clear).getVisibility());
    }

    @Test
    public void withoutOrdersTheScreenOffersShoppingAndAnEndedSessionAsksForALogin() {
        OrdersActivity orders = OrderScreens.openFromTheDrawer("vikram.s@mail.example", "Vikram@123");
        // This user has no orders, so start() returned on the empty view. Its button starts
        // HomeActivity with HOME as the start view.
        AppRunner.click(orders.findViewById(R.id.order_button_empty_view));
        Intent home = AppRunner.nextStartedActivity("the home screen");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("HOME", home.getStringExtra("home_start_view_name"));

        // The session ends on the server (signed out elsewhere) while the app still holds it.
        ProfileService.getInstance().logoutUser();
        // After logoutUser, starting the orders screen starts LoginActivity with mIsSessionExpired
        // set and finishes the orders screen.
        OrdersActivity expired = AppRunner.start(OrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class));
        Intent login = AppRunner.nextStartedActivity("the login");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("mIsSessionExpired", false));
        assertTrue(expired.isFinishing());
    }

    private static String text(OrdersActivity orders, int id) {
        // Reads the text of a TextView in the activity by its id.
        return ((TextView) orders.findViewById(id)).getText().toString();
    }
}
