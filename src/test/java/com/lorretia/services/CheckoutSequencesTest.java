/*
 * Runs short end-to-end checkout and order sequences for a logged-in shopper against one shared
 * backend. The checkout sequence adds an item to the cart and starts an order from that cart. It
 * then tries coupons, changes the shipping address and edits quantities, and each step works on
 * the order the step before returned. Callback-style features write their outcome into an
 * AppRunner.Result holder, as either a value or an error, and the assertions read the holder right
 * after the call. The order sequence lists the orders, picks a cancellable sub-order, tracks and
 * cancels it, sends invoices, and checks that a second cancellation is refused.
 */
package com.lorretia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorretia.AppRunner;
import com.lorretia.cart.CartFeature;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SelfServiceOptions;
import com.lorretia.entities.SelfServiceSubOrderOptions;
import com.lorretia.entities.SubOrder;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.features.OrderFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.StartupFeature;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/**
 * Checkout from the cart with coupons, and the orders list, tracking and cancellation: short
 * sequences through the app's own features and services against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSequencesTest {

    /**
     * Backend handle shared by these tests, used to check the cart and the orders on the server
     * side.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        // Fetched once before any test, so the server-side counts can be compared with what the
        // app reports.
        sBackend = AppRunner.backend();
    }

    @Test
    public void checkoutFromTheCartWithCouponsAndQuantityChanges() {
        // Cart, checkout and orders all belong to a user, so login comes first.
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        CartFeature cart = CartFeature.getInstance();
        // The holder receives either a success flag or a list of errors from the add-to-cart
        // callback.
        AppRunner.Result<Boolean, List<ResponseError>> added = new AppRunner.Result<>();
        // Adds one piece of the given item at the given price, with the product page as its
        // source.
        cart.addToCart("101901", 3299, 1, added, "PDP", "");
        assertEquals(Boolean.TRUE, added.value);
        AppRunner.Result<CartResponse, ResponseError> view = new AppRunner.Result<>();
        cart.getCartItemList(view, true, false);
        // The cart id starts checkout, and the cart total is the baseline for the coupon discount.
        String cartId = view.value.getCart().getId();
        int cartTotal = view.value.getCart().getTotalAmount();

        CheckoutFeature checkout = CheckoutFeature.getInstance();
        // Checkout is tied to this cart before the order is requested, with both extra arguments
        // empty.
        checkout.setCartId(cartId, "", "");
        AppRunner.Result<Order, ResponseError> initiated = new AppRunner.Result<>();
        // Starts the order from the cart, and the result arrives in the holder.
        checkout.getOrderItem(initiated, true);
        Order order = initiated.value;
        assertNotNull(order);
        assertFalse(order.getOrderId().isEmpty());
        // There is one sub-order for each cart item.
        assertEquals(view.value.getCart().getItems().size(), order.getSubOrdersList().size());
        int payable = order.getPricing().getPayablePrice();
        // The payable amount may exceed the cart total here but may not fall below it.
        assertTrue(payable >= cartTotal);

        AppRunner.Result<List<Coupon>, ResponseError> coupons = new AppRunner.Result<>();
        checkout.getDeals(coupons, cartId);
        boolean offered = false;
        // The OR keeps offered true once any coupon in the list has the expected code.
        for (Coupon c : coupons.value) {
            offered |= c.getCouponCode().equals("SAVE10");
        }
        assertTrue(offered);

        // Coupons the app must refuse: unknown and expired; the amount stays.
        AppRunner.Result<Order, ResponseError> unknown = new AppRunner.Result<>();
        // An unknown code fills the holder's error with a message instead of a value.
        checkout.getOrderItemAfterDiscount(unknown, order.getOrderId(), "NOSUCHCODE");
        assertNotNull(unknown.error);
        assertFalse(unknown.error.getErrorMessage().isEmpty());
        AppRunner.Result<Order, ResponseError> expired = new AppRunner.Result<>();
        checkout.getOrderItemAfterDiscount(expired, order.getOrderId(), "EXPIRED50");
        assertNotNull(expired.error);
        // Called without arguments, getOrderItem returns the current order, whose payable amount
        // the two refused codes left unchanged.
        assertEquals(payable, checkout.getOrderItem().getPricing().getPayablePrice());

        AppRunner.Result<Order, ResponseError> applied = new AppRunner.Result<>();
        checkout.getOrderItemAfterDiscount(applied, order.getOrderId(), "SAVE10");
        // The discount is a tenth of the cart total, capped at 500, with integer division: a total
        // of 3299 gives 329, and a total of 6000 gives 500.
        int discount = Math.min(500, cartTotal / 10);
        assertEquals("SAVE10", applied.value.getPricing().getDiscountCouponCode());
        // A delta of 1 allows a rounding difference of one unit between the app's amount and this
        // estimate.
        assertEquals(payable - discount, applied.value.getPricing().getPayablePrice(), 1);

        AppRunner.Result<Order, ResponseError> reverted = new AppRunner.Result<>();
        // Undoing the discount brings the payable amount back to its value before the coupon.
        checkout.getOrderItemUndoDiscount(reverted, order.getOrderId());
        assertEquals(payable, reverted.value.getPricing().getPayablePrice());

        // Delivery to another saved address.
        Address office = null;
        // Looks for the saved address with the office pincode; if several match, the last one
        // wins.
        for (Address a : ProfileFeature.getInstance().getUserAddressDetails().getAddressList()) {
            if (a.getZipCode().equals("560001")) {
                office = a;
            }
        }
        AppRunner.Result<String, ResponseError> shipped = new AppRunner.Result<>();
        // On success the holder receives the string "true", and the order's shipping address
        // becomes the chosen one.
        checkout.setCheckoutShippingAddress(shipped, office, "");
        assertEquals("true", shipped.value);
        assertEquals(office.getAddressId(), checkout.getOrderItem().getShippingAddress().getAddressId());

        // Two of the mixer, then the speaker removed.
        SubOrder mixer = subOrderOf(reverted.value, "1019");
        AppRunner.Result<Order, ResponseError> doubled = new AppRunner.Result<>();
        // Item ids and quantities go as parallel lists, and "2" sets the mixer's quantity to 2
        // rather than adding two more.
        checkout.getEditCheckoutItemList(doubled, Arrays.asList(mixer.getCartItem().getCartItemId()), Arrays.asList("2"));
        assertEquals(2, subOrderOf(doubled.value, "1019").getCartItem().getQuantity());
        // The total grows because the order now holds two mixers.
        assertTrue(doubled.value.getPricing().getPayablePrice() > payable);

        // The speaker is looked up in the latest order, the one the quantity change returned.
        SubOrder speaker = subOrderOf(doubled.value, "1007");
        AppRunner.Result<Order, ResponseError> removed = new AppRunner.Result<>();
        // Deleting the speaker's cart item leaves a single sub-order.
        checkout.getDeleteCheckoutItemResponse(removed, speaker.getCartItem().getCartItemId());
        assertEquals(1, removed.value.getSubOrdersList().size());
        // The backend's cart also holds one item, so the deletion reached the server and did not
        // stay local.
        assertEquals(1, sBackend.cartItemCount("asha.rao@mail.example"));
        ProfileFeature.getInstance().logoutUser();
    }

    @Test
    public void ordersListTrackAndCancelThenCancelAgainRefused() {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        // Asks for the first page of up to 10 orders.
        MyOrders orders = OrderFeature.getOrders(0, 10);
        assertEquals(Status.OKAY, orders.getStatus());
        // The app lists as many orders as the backend holds for this user.
        assertEquals(sBackend.orderIds("asha.rao@mail.example").size(), orders.getOrderItemList().size());
        // The cancel reasons offered here supply the reason key sent with the cancellation below.
        assertFalse(orders.getCancelReasonList().isEmpty());

        // The first order whose item can still be cancelled, as the order screen offers it.
        Order cancellable = null;
        SubOrder item = null;
        for (Order o : orders.getOrderItemList()) {
            for (SubOrder so : o.getSubOrdersList()) {
                for (SelfServiceSubOrderOptions option : so.getSelfServiceSubOrderOptions()) {
                    // The null check keeps the first cancellable item found; without it, the loop
                    // would end on the last one.
                    if (item == null && option.getSelfServiceOptionKey().equals("cancel") && option.isSelfServiceOptionAvailable()) {
                        cancellable = o;
                        item = so;
                    }
                }
            }
        }
        assertNotNull(item);

        // Fetching the order again from the network must return the same number of sub-orders as
        // the list.
        Order tracked = OrderFeature.getOrderItemsFromNetwork(cancellable.getOrderId());
        assertEquals(Status.OKAY, tracked.getStatus());
        assertEquals(cancellable.getSubOrdersList().size(), tracked.getSubOrdersList().size());
        // The status timeline of the chosen sub-order must have at least one entry.
        SubOrderStatus status = OrderFeature.getSubOrderStatus(item.getSubOrderId());
        assertEquals(Status.OKAY, status.getStatus());
        assertFalse(status.getListData().isEmpty());

        String cancelUrl = null;
        // The cancel address comes from the self-service options in the cached startup data, just
        // as the order screen uses it.
        for (SelfServiceOptions option : StartupFeature.getInstance().getCacheData().getSelfServiceOptions()) {
            if (option.getSelfServiceOptionKey().equals("cancel")) {
                cancelUrl = option.getSelfServiceOptionDetails().getSelfServiceUrl();
            }
        }
        assertNotNull(cancelUrl);
        // The reason sent is the value under "key" in the first cancel reason.
        String reason = orders.getCancelReasonList().get(0).get("key");
        // Cancels the sub-order with a reason, a comment and a phone number, posting to the
        // address taken from the cached options.
        OrderCancelRequestResponse cancelled = OrderFeature.getOrderCancellationStatus(item.getSubOrderId(), reason,
                "Ordered by mistake", "9876500001", cancelUrl);
        assertEquals(Status.OKAY, cancelled.getStatus());
        assertFalse(cancelled.getSuccessMsg().isEmpty());

        // An invoice is sent for a delivered item, not for the cancelled one.
        String invoiceUrl = null;
        // The invoice address is found the same way, under the sendInvoice key.
        for (SelfServiceOptions option : StartupFeature.getInstance().getCacheData().getSelfServiceOptions()) {
            if (option.getSelfServiceOptionKey().equals("sendInvoice")) {
                invoiceUrl = option.getSelfServiceOptionDetails().getSelfServiceUrl();
            }
        }
        // The first sub-order of the last listed order is the delivered one, for which an invoice
        // can be sent.
        assertEquals(Status.OKAY, OrderFeature.getEmailInvoiceMessage("asha.rao@mail.example",
                orders.getOrderItemList().get(orders.getOrderItemList().size() - 1).getSubOrdersList().get(0).getSubOrderId(),
                invoiceUrl).getStatus());
        // No invoice can be sent for the cancelled item, so the reply is SERVER_ERROR.
        assertEquals(Status.SERVER_ERROR, OrderFeature.getEmailInvoiceMessage("asha.rao@mail.example",
                item.getSubOrderId(), invoiceUrl).getStatus());

        SubOrderStatus after = OrderFeature.getSubOrderStatus(item.getSubOrderId());
        // The check is case-insensitive, so any state text that contains "cancel" passes.
        assertTrue(after.getCurrentState().toLowerCase().contains("cancel"));
        // A second cancellation of the same sub-order, here with an empty comment, is refused with
        // an error message.
        OrderCancelRequestResponse again = OrderFeature.getOrderCancellationStatus(item.getSubOrderId(), reason,
                "", "9876500001", cancelUrl);
        assertEquals(Status.SERVER_ERROR, again.getStatus());
        assertFalse(again.getErrors().get(0).getErrorMessage().isEmpty());
        ProfileFeature.getInstance().logoutUser();
    }

    /**
     * Finds a sub-order by the product id of its cart item. A missing item throws an
     * AssertionError naming the product id, so the test fails with a clear message instead of a
     * later null dereference.
     */
    private static SubOrder subOrderOf(Order order, String productId) {
        for (SubOrder so : order.getSubOrdersList()) {
            if (so.getCartItem().getProductId().equals(productId)) {
                return so;
            }
        }
        throw new AssertionError("no item of product " + productId);
    }
}
