/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (not served by Maven Central): one instance
 * per process whose logEvent and setCurrentScreen do nothing. No analytics server can be had, so
 * an event or screen name goes nowhere and is not kept.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String SET_CHECKOUT_OPTION = "set_checkout_option";
        public static final String PURCHASE_REFUND = "purchase_refund";
        public static final String VIEW_ITEM = "view_item";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_BRAND = "item_brand";
        public static final String ITEM_VARIANT = "item_variant";
        public static final String ITEM_LIST = "item_list";
        public static final String ITEMS = "items";
        public static final String INDEX = "index";
        public static final String VALUE = "value";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String CURRENCY = "currency";
        public static final String CHECKOUT_STEP = "checkout_step";
        public static final String CHECKOUT_OPTION = "checkout_option";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String AFFILIATION = "affiliation";
        public static final String TAX = "tax";
        public static final String SHIPPING = "shipping";
        public static final String COUPON = "coupon";
        public static final String CREATIVE_NAME = "creative_name";
        public static final String CREATIVE_SLOT = "creative_slot";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is never read in this stub; the real FirebaseAnalytics uses it to reach the
     * app's Firebase setup. Here the first call simply makes the one shared instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
