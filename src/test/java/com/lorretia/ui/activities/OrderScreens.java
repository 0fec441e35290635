package com.lorretia.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;
import com.lorretia.cart.CartFeature;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.services.http.HttpService;
import com.lorretia.ui.callbacks.ICallback;

import java.util.List;
import java.util.Map;

/**
 * What the order tests share: the orders screen opened from the home screen's drawer, and its
 * rows, item cards and self-service buttons as a user finds them.
 */
final class OrderScreens {
    static final String ASHA = "asha.rao@mail.example";

    private OrderScreens() {
    }

    /** Signs the user in, opens the drawer's "My Orders" and waits for the first page. */
    static OrdersActivity openFromTheDrawer(String identity, String password) {
        AppRunner.login(identity, password);
        HomeActivity home = AppRunner.startHome();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRunner.click(home.findViewById(R.id.order_item));
        return start(AppRunner.nextStartedActivity("the orders screen"));
    }

    /** Starts the orders screen with an intent the program made and waits for the first page. */
    static OrdersActivity start(Intent intent) {
        assertEquals(OrdersActivity.class.getName(), intent.getComponent().getClassName());
        OrdersActivity orders = AppRunner.start(OrdersActivity.class, intent);
        AppRunner.waitFor("the orders", () -> orders.getMyOrders().getOrderItemList().size() > 0
                || orders.findViewById(R.id.order_button_empty_view) != null);
        return orders;
    }

    static Fragment top(OrdersActivity orders) {
        return orders.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    static List<String> screen(OrdersActivity orders) {
        return AppRunner.visibleTexts(orders.findViewById(R.id.activity_container));
    }

    /** The list's row of a loaded order, scrolled into view. */
    static View row(OrdersActivity orders, String orderId) {
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // The cache that start() waits for fills on the request's thread before the list gets the orders.
        AppRunner.waitFor("the listed orders", () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.waitFor("the list to settle", () -> true);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && AppRunner.visibleTexts(row).contains("Order Id: " + orderId)) {
                return row;
            }
        }
        throw new AssertionError("no row of order " + orderId + " in " + screen(orders));
    }

    /** The card of an order's item (sub-order) in its row. */
    static View card(View row, int index) {
        RecyclerView cards = row.findViewById(R.id.mRecyclerView);
        cards.scrollToPosition(index);
        AppRunner.waitFor("the cards to settle", () -> true);
        return cards.getLayoutManager().findViewByPosition(index);
    }

    /** A self-service button of an item's card, by its label. */
    static Button button(View card, String label) {
        ViewGroup buttons = card.findViewById(R.id.myorder_gallery_selfservice_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label + " in " + AppRunner.visibleTexts(card));
    }

    static List<String> buttons(View card) {
        return AppRunner.visibleTexts(card.findViewById(R.id.myorder_gallery_selfservice_container));
    }

    /**
     * Places orders of one item for the signed-in user as checkout and the payment gateway do:
     * the item into the cart, checkout on the cart, and a paid answer from the gateway's page
     * (payments made to succeed for the while, as only test code may).
     */
    static void placeOrders(String itemId, int price, int count) {
        AppRunner.backend().setPaymentsSucceed(true);
        try {
            for (int i = 0; i < count; i++) {
                CartFeature.getInstance().addToCart(itemId, price, 1, new Ignored<>(), "PDP", "");
                CheckoutFeature.getInstance().setCartId("", "", "");
                Order[] order = new Order[1];
                CheckoutFeature.getInstance().getOrderItem(new ICallback<Order, ResponseError>() {
                    @Override
                    public void success(Order o) {
                        order[0] = o;
                    }

                    @Override
                    public void failure(ResponseError e) {
                        throw new AssertionError("checkout: " + e.getErrorMessage());
                    }
                }, true);
                HttpService.getInstance().post(AppConfig.getCurrentConfiguration().getPayJSPUrl(), Map.of("paymentJSON",
                        "{\"orderId\":\"" + order[0].getOrderId() + "\",\"paymentCode\":\"COD\",\"paymentModeName\":\"Cash On Delivery\"}"));
            }
        } finally {
            AppRunner.backend().setPaymentsSucceed(false);
        }
    }

    private static final class Ignored<T, E> implements ICallback<T, E> {
        @Override
        public void success(T t) {
        }

        @Override
        public void failure(E e) {
        }
    }
}
