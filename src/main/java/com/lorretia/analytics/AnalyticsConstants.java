package com.lorretia.analytics;

/**
 * Event names and property keys handed to EventPublisher subscribers. The string values are what
 * gets reported, so renaming a constant changes nothing but changing a value changes the reported
 * name.
 */
public class AnalyticsConstants {

    public static class Events {

        public static final String CLICK_CART = "CLICK_CART";
        public static final String CLICK_SCAN = "CLICK_SCAN";
        public static final String CLICK_SEARCH = "CLICK_SEARCH";
        public static final String CLICK_TV = "CLICK_TV";
        public static final String CLICK_GOLD = "CLICK_GOLD";
        /**
         * The constant name differs from its value: this sends "CLICK_CALL".
         */
        public static final String CLICK_TO_CALL  = "CLICK_CALL";
        /**
         * Sends "CLICK_NOTIFICATION", not the shortened name.
         */
        public static final String CLICK_NOTI = "CLICK_NOTIFICATION";
        public static final String NOTIFY_ME_CLICKED = "Notify Me Clicked";

        /**
         * Added To Cart
         * PROPERTIES: Category Id, Category Name, Product Id, Product Name, Amount, Quantity, Source, Item Id
         */
        public static final String ADD_TO_CART = "Added To Cart";


        /**
         * Product Viewed
         * PROPERTIES: Category Id, Category Name, Product Id
         */
        public static final String PRODUCT_VIEWED = "Product Viewed";

        /**
         * Signed In
         * PROPERTIES: User Id, Login Type
         */
        public static final String LOGGED_IN = "Logged In";

        /**
         * Sign out
         * PROPERTIES: User Id
         */
        public static final String LOGGED_OUT = "Logged Out";

        /**
         * Added to Wishlist
         * PROPERTIES: Product Id, Category Id
         */
        public static final String ADDED_TO_WISHLIST = "Added to Wishlist";

        /**
         * Removed from Wishlist
         * PROPERTIES: Product Id
         */
        public static final String REMOVED_FROM_WISHLIST = "Removed from Wishlist";


        /**
         * Removed from Cart
         * PROPERTIES: Product Id, Category Id
         */
        public static final String REMOVED_FROM_CART = "Removed from Cart";


        /**
         * Checkout Success
         * PROPERTIES: Order Id, Amount, Payment Mode, Shipping Charges, Pin Code, City, State
         */
        public static final String CHECKOUT_SUCCESS = "Checkout Success";


        /**
         * Checkout Initiated
         * PROPERTIES: Amount
         */
        public static final String CHECKOUT_INITIATED = "Checkout Initiated";


        public static final String ERROR = "Error";

        public static final String BROWSE="Browse";

    }

    /**
     * Keys of the properties map attached to an event. One key can serve several events with
     * different meanings: AMOUNT is the unit MRP in Added To Cart but the payable price in
     * Checkout Success.
     */
    public static class Properties {

        public static final String USER_ID = "User Id";
        public static final String STATE = "State";
        public static final String PRODUCT_ID = "Product Id";
        public static final String CATEGORY_ID = "Category Id";
        public static final String CATEGORY_NAME = "Category Name";
        public static final String ORDER_ID = "Order Id";
        public static final String AMOUNT = "Amount";
        public static final String PAYMENT_MODE = "Payment Mode";
        public static final String SHIPPING_CHARGES = "Shipping Charges";
        public static final String PIN_CODE = "Pin Code";
        public static final String CITY = "City";
        public static final String SEX = "Sex";
        /**
         * Set only by EventPublisher.identity(), as whole years.
         */
        public static final String AGE = "Age";
        public static final String DISCOUNT = "Discount";
        public static final String VARIANT = "Variant";
        public static final String QUANTITY = "Quantity";
        public static final String LOGIN_TYPE = "Login Type";
        public static final String ITEM_ID = "Item Id";
        public static final String PRODUCT_NAME = "Product Name";
        public static final String SOURCE = "Source";

    }

}
