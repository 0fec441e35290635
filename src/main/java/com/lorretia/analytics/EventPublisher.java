/*
 * Fans analytics events out to every registered Subscriber through one shared instance. Each
 * tracking method builds a HashMap of values keyed by AnalyticsConstants.Properties, wraps it in
 * an Event with a name and often a numeric type, and passes it to onEvent. onEvent delivers that
 * same Event object synchronously to each subscriber in registration order. Nothing is queued, so
 * events published before any register call reach no one. trackCampaign and registerForPush skip
 * Event and call straight through to the subscribers.
 */
package com.lorretia.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorretia.entities.Address;
import com.lorretia.entities.Order;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.UserProfile;
import com.lorretia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventPublisher {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static EventPublisher sInstance = new EventPublisher();

    private List<Subscriber> mSubscribers;

    private EventPublisher() {
        mSubscribers = new ArrayList<>();
    }

    public static EventPublisher getInstance() {
        return sInstance;
    }

    /**
     * No duplicate check: registering the same subscriber twice makes it receive every event
     * twice.
     */
    public void register(Subscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    /**
     * If a subscriber throws, the exception leaves this loop and later subscribers do not get the
     * event.
     */
    void onEvent(Event event) {
        for (Subscriber subscriber : mSubscribers) {
            subscriber.postEvent(event);
        }
    }

    /**
     * The amount is stored boxed as an Integer under the Amount key.
     */
    public void checkoutInitiatedEvent(int totalAmount) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.AMOUNT, totalAmount);
        Event event = new Event();
        event.setName(AnalyticsConstants.Events.CHECKOUT_INITIATED);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    /**
     * Unlike the other events, this one is named after the user's full name and given type 13; a
     * null first or last name becomes the text "null" through string concatenation.
     */
    public void identity(UserProfile profile) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.USER_ID, profile.getUserId());
        // Only a non-numeric date of birth is caught here; the Age entry is then left out but the
        // event is still published.
        try {
            if (!TextUtils.isEmpty(profile.getDateOfBirth())) {
                // Date of birth is read as epoch milliseconds. Age is the elapsed time divided by
                // 365.25 days in ms (31,557,600,000), truncated; e.g. 629,000,000,000 ms elapsed
                // gives 19.
                long age = (System.currentTimeMillis() - Long.valueOf(profile.getDateOfBirth()))
                        / (1000L * 60 * 60 * 6 * 1461);
                propertiesMap.put(AnalyticsConstants.Properties.AGE, age);
            }
        } catch (NumberFormatException e) {
            LogUtil.getInstance().logE("PUBLISHER", "error in logging age", e);
        }
        Event event = new Event(profile.getFirstName() + " " + profile.getLastName());
        event.setType(13);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    /**
     * Names the event through setName and sets no type, as checkoutInitiatedEvent does; the Amount
     * reported is the product's MRP, not a sale price.
     */
    public void addedToCart(Product product, String source, int quantity, String itemId) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_ID, product.getCategoryId());
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_NAME, product.getBaseCategory());
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, product.getId());
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_NAME, product.getTitle());
        propertiesMap.put(AnalyticsConstants.Properties.AMOUNT, product.getMrp());
        propertiesMap.put(AnalyticsConstants.Properties.QUANTITY, quantity);
        propertiesMap.put(AnalyticsConstants.Properties.SOURCE, source);
        propertiesMap.put(AnalyticsConstants.Properties.ITEM_ID, itemId);
        Event event = new Event();
        event.setName(AnalyticsConstants.Events.ADD_TO_CART);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    /**
     * event logged for not available products where notifyMe button is there
     */
    public void notifyMeClicked(ProductItem selectedProductItem, Product product){
        HashMap<String, Object> propertiesMap = new HashMap<>();
        // A selected item wins; product is read only when no item is selected, so it must then be
        // non-null.
        if(selectedProductItem!=null) {
            propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, selectedProductItem.getId());
            propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_NAME, selectedProductItem.getName());
        }else{
            propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, product.getId());//not available item
            propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_NAME, product.getTitle());
        }
        Event event = new Event(AnalyticsConstants.Events.NOTIFY_ME_CLICKED);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);

    }

    /**
     * Most named events here use type 12, set after the name is given through the constructor.
     */
    public void loggedIn(UserProfile profile, String loginType) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.USER_ID, profile.getUserId());
        propertiesMap.put(AnalyticsConstants.Properties.LOGIN_TYPE, loginType);
        Event event = new Event(AnalyticsConstants.Events.LOGGED_IN);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    public void loggedOut(String userId) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.USER_ID, userId);
        Event event = new Event(AnalyticsConstants.Events.LOGGED_OUT);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    public void addedToWishList(String productId, String categoryId) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, productId);
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_ID, categoryId);
        Event event = new Event(AnalyticsConstants.Events.ADDED_TO_WISHLIST);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    public void viewedProduct(Product product) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_ID, product.getCategoryId());
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_NAME, product.getBaseCategory());
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, product.getId());
        Event event = new Event(AnalyticsConstants.Events.PRODUCT_VIEWED);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    /**
     * Order id, payable price, payment mode and total shipment charges are always added; pin code,
     * city and state are added only when a shipping address exists, and then city and state must
     * be non-null.
     */
    public void checkoutSuccess(Order orderItem) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.ORDER_ID, orderItem.getOrderId());
        propertiesMap.put(AnalyticsConstants.Properties.AMOUNT, orderItem.getPricing().getPayablePrice());
        propertiesMap.put(AnalyticsConstants.Properties.PAYMENT_MODE, orderItem.getPaymentMode());
        propertiesMap.put(AnalyticsConstants.Properties.SHIPPING_CHARGES, orderItem.getTotalShipmentCharges());
        Address shippingAddress = orderItem.getShippingAddress();
        if (shippingAddress != null) {
            propertiesMap.put(AnalyticsConstants.Properties.PIN_CODE, shippingAddress.getZipCode());
            propertiesMap.put(AnalyticsConstants.Properties.CITY, shippingAddress.getCity().getDescription());
            propertiesMap.put(AnalyticsConstants.Properties.STATE, shippingAddress.getState().getDescription());
        }
        Event event = new Event(AnalyticsConstants.Events.CHECKOUT_SUCCESS);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    public void removedFromWishList(String productId) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, productId);
        Event event = new Event(AnalyticsConstants.Events.REMOVED_FROM_WISHLIST);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    public void removedFromCart(String productId, String categoryId) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(AnalyticsConstants.Properties.PRODUCT_ID, productId);
        propertiesMap.put(AnalyticsConstants.Properties.CATEGORY_ID, categoryId);
        Event event = new Event(AnalyticsConstants.Events.REMOVED_FROM_CART);
        event.setType(12);
        event.setProperties(propertiesMap);
        onEvent(event);
    }

    /**
     * Passes the context and intent to each subscriber unchanged, in registration order.
     */
    public void trackCampaign(Context mContext, Intent mIntent) {
        for (Subscriber subscriber : mSubscribers) {
            subscriber.trackCampaign(mContext, mIntent);
        }

    }

    /**
     * Hands the push registration id to each subscriber; subscribers registered later do not
     * receive it.
     */
    public void registerForPush(Context mContext, String registrationId) {
        for (Subscriber subscriber : mSubscribers) {
            subscriber.setRegistrationId(mContext, registrationId);
        }
    }

}
