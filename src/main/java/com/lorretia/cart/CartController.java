/*
 * Moves cart work off the calling thread and hands it to the shared CartFeature singleton, with a
 * few synchronous pass-throughs for login state, auth code, cart count and shipping charges. Each
 * asynchronous method starts a new thread per call, so the callback runs on that background thread
 * rather than the caller's. CartFeature's add, get, edit and delete paths are synchronized, so
 * overlapping calls queue on the singleton's lock. Both quickBuy paths are not synchronized and
 * can run alongside them.
 */
package com.lorretia.cart;

import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.callbacks.ICallback;

import java.util.List;

public class CartController {
    /**
     * Both fields are process-wide singletons, so every CartController instance reads and changes
     * the same cart state and count.
     */
    private final CartFeature mCartFeature = CartFeature.getInstance();
    private final ProfileFeature mProfileFeature = ProfileFeature.getInstance();

    /**
     * The success value is always true. A failure carries the server's error list, or a single
     * generic network error when the server sent none.
     */
    public void addToCart(final String itemId, final int price, final int itemQty, final ICallback<Boolean, List<ResponseError>> addToCartCallBack, final String type, final String pincode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCartFeature.addToCart(itemId, price, itemQty, addToCartCallBack, type, pincode);
            }
        }).start();
    }


    /**
     * Buys one item directly without touching the cached cart or its count; the resulting Order
     * comes back through the callback.
     */
    public void quickBuy(final String itemId, final int price, final int itemQty, final ICallback<Order, List<ResponseError>> quickBuyCallBack, final String type, final String pincode, final boolean isScanBuy) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCartFeature.quickBuy(itemId, price, itemQty, quickBuyCallBack, type, pincode, isScanBuy);
            }
        }).start();
    }


    /**
     * Same as the overload above, but also forwards a coupon code to the service.
     */
    public void quickBuy(final String itemId, final int price, final int itemQty, final String couponCode, final ICallback<Order, List<ResponseError>> quickBuyCallBack, final String type, final String pincode, final boolean isScanBuy) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCartFeature.quickBuy(itemId, price, itemQty, couponCode, quickBuyCallBack, type, pincode, isScanBuy);
            }
        }).start();
    }


    /**
     * Behaves like addToCart but passes the whole updated CartResponse to the callback.
     */
    public void addToCartInsta(final String itemId, final int price, final int itemQty, final ICallback<CartResponse, List<ResponseError>> addToCartCallBack, final String type, final String pincode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCartFeature.addToCartInsta(itemId, price, itemQty, addToCartCallBack, type, pincode);
            }
        }).start();
    }

    public boolean isUserLoggedIn() {
        return mProfileFeature.isUserLoggedIn();
    }

    public boolean isAuthCodeGenerated() {
        return mCartFeature.IsAuthCodeGenerated();
    }

    /**
     * With forceRefresh false, a cart that is already loaded is reused. With isSilent true, a
     * failure never reaches the callback, but listeners are still sent the count.
     */
    public void getCart(final ICallback<CartResponse, ResponseError> callback, final boolean forceRefresh, final boolean isSilent) {
        new Thread(() -> mCartFeature.getCartItemList(callback, forceRefresh, isSilent)).start();
    }

    public void editQuantity(final ICallback<CartResponse, ResponseError> callback, final List<String> itemIds, final List<String> quantities) {
        new Thread(() -> mCartFeature.getEditCartItemList(callback, itemIds, quantities)).start();
    }

    public void deleteItem(final ICallback<CartResponse, ResponseError> callback, final String cartItemId) {
        new Thread(() -> mCartFeature.getDeleteCartItemResponse(callback, cartItemId)).start();
    }


    public void deleteMultipleItems(final ICallback<CartResponse, ResponseError> callback, final List<String> cartItemIds) {
        new Thread(() -> mCartFeature.removeMultiple(callback, cartItemIds)).start();
    }

    public void getPromoCode(final ICallback<String, ResponseError> callback, final List<CartItem> cartItems) {
        new Thread(() -> mCartFeature.getPromoCode(callback, cartItems)).start();
    }

    public void fireCartSizeChangeListener() {
        mCartFeature.fireCartSizeChangeListener();
    }

    /**
     * Only overwrites the stored count; listeners hear nothing until fireCartSizeChangeListener is
     * called.
     */
    public void setCartCount(int count) {
        mCartFeature.setCartCount(count);
    }

    public int getShippingCharges() {
        return mCartFeature.getShippingCharges();
    }

}
