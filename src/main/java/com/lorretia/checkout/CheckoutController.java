/*
 * Gives checkout screens one entry point to the shared checkout, cart and profile feature
 * singletons. Each call that reports through an ICallback runs the feature method on a new thread,
 * so results arrive off the UI thread and callers must post any UI work themselves. Separate
 * threads mean concurrent requests can finish in any order. The other methods, including the
 * PaymentRequest builder, run synchronously on the caller's thread.
 */
package com.lorretia.checkout;

import com.lorretia.cart.CartFeature;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.Address;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentRequest;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrder;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.callbacks.ICallback;

import java.util.List;

public class CheckoutController {

    private String mCartId;
    private String mPromoCode;

    private CheckoutFeature mCheckoutFeature = CheckoutFeature.getInstance();
    private final CartFeature mCartFeature = CartFeature.getInstance();
    private ProfileFeature mProfileFeature = ProfileFeature.getInstance();


    /**
     * Keeps the cart id and promo code here and forwards them to the checkout feature together
     * with the buy-now flag, which is passed as a string.
     */
    public void setCartIdAndPromoCode(String cartId, String promoCode, String isBuyNow) {
        mCartId = cartId;
        mPromoCode = promoCode;
        mCheckoutFeature.setCartId(mCartId, mPromoCode, isBuyNow);
    }

    public CartFeature getCartFeature(){
        return mCartFeature;
    }

    public void setCartChanged(boolean isSet) {
        mCheckoutFeature.setIsCartChanged(isSet);
    }

    public boolean getIsCartChanged() {
        return mCheckoutFeature.getIsFromCartChanged();
    }

    /**
     * Runs the deals lookup for the given pincode on its own thread; the callback receives the
     * coupon list or an error from that thread.
     */
    public void getDeals(final ICallback<List<Coupon>, ResponseError> callback, final String pincode) {
        new Thread(() -> mCheckoutFeature.getDeals(callback, pincode)).start();
    }

    public void getOrder(final ICallback<Order, ResponseError> callback, final boolean isFetchAddressRequired) {
        new Thread(() -> mCheckoutFeature.getOrderItem(callback, isFetchAddressRequired)).start();
    }

    /**
     * Used for coupon apply. The order id and code are captured by the lambda, so later changes by
     * the caller do not affect a request already started.
     */
    public void getOrderItemAfterDiscount(final ICallback<Order, ResponseError> callback, final String orderId, final String coupon) {
        new Thread(() -> mCheckoutFeature.getOrderItemAfterDiscount(callback, orderId, coupon)).start();
    }

    public void getOrderItemUndoDiscount(final ICallback<Order, ResponseError> callback, final String orderId) {
        new Thread(() -> mCheckoutFeature.getOrderItemUndoDiscount(callback, orderId)).start();
    }

    /**
     * Runs synchronously on the caller's thread, unlike the fetch methods above.
     */
    public List<SubOrder> getSortedOrderItems(List<SubOrder> SubOrders) {
        return mCheckoutFeature.getSortedSubOrders(SubOrders);
    }

    public void getCartItemList(final ICallback<CartResponse,ResponseError> callback) {
        // Both flags passed to the cart feature are fixed to false here.
        new Thread(() -> mCartFeature.getCartItemList(callback, false, false)).start();
    }

    /**
     * Same threading as the other fetches, written with an anonymous Runnable; the callback gets a
     * String result.
     */
    public void setCheckoutShippingAddress(final ICallback<String, ResponseError> callback,
                                           final Address address, final String orderId) {
        Thread obj1 = new Thread(new Runnable() {
            public void run() {
                mCheckoutFeature.setCheckoutShippingAddress(callback, address, orderId);
            }
        });
        obj1.start();
    }


    public void getEditCheckoutItemList(final ICallback<Order, ResponseError> callback, final List<String> itemId,
                                        final List<String> quantity) {
        Thread obj1 = new Thread(new Runnable() {
            public void run() {
                mCheckoutFeature.getEditCheckoutItemList(callback, itemId, quantity);
            }
        });
        obj1.start();
    }


    public void getDeleteCheckoutItemList(final ICallback<Order, ResponseError> callback, final String itemId) {
        Thread obj1 = new Thread(new Runnable() {
            public void run() {
                mCheckoutFeature.getDeleteCheckoutItemResponse(callback, itemId);
            }
        });
        obj1.start();
    }

    public void setOrderItem(final Order order) {
        mCheckoutFeature.setOrderItem(order);
    }

    public Order getOrderItem() {
        return mCheckoutFeature.getOrderItem();
    }

    public String getAuthCode() {
        return mProfileFeature.getAuthCode();
    }

    public void setShippingAddress(final Address address) {
        mProfileFeature.setShippingAddress(address);
    }

    public Address getShippingAddress() {
        return mProfileFeature.getShippingAddress();
    }

    public void setEditAddress(final Address address) {
        mProfileFeature.setEditAddress(address);
    }

    public Address getEditAddress() {
        return mProfileFeature.getEditAddress();
    }

    /**
     * Snapshot of the order's pricing at call time. It uses the standard payable price, not the
     * prepaid shipping-discount price, and counts sub-orders, not units. For example, three
     * sub-orders of two units each give mTotalItems 3.
     */
    public PaymentRequest getPaymentRequest(Order order) {
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.mSessionToken = mProfileFeature.getAuthCode();
        paymentRequest.mCouponDiscount = order.getPricing().getDiscountAmount();
        paymentRequest.mOrderId = order.getOrderId();
        paymentRequest.mOrderTotal = order.getPricing().getPayablePrice();
        paymentRequest.mCartTotal = order.getPricing().getTotalBasePrice();
        paymentRequest.mShipCharges = order.getTotalShipmentCharges();
        paymentRequest.mTotalItems = order.getSubOrdersList().size();
        paymentRequest.mTaxAmount = order.getPricing().getTotalTax();
        return paymentRequest;
    }

    public void resetCart() {
        mCartFeature.resetCartCount();
    }

    /**
     * Synchronous overload that returns the cart feature's temporary list, unlike the callback
     * overload, which starts a thread.
     */
    public List<CartItem> getCartItemList() {
        return mCartFeature.getTempCartItemList();
    }
}
