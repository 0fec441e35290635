/* Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (not served by Maven Central): the event parameter names the app uses, as plain strings. */
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String PRICE = "price";
    public static final String REVENUE = "revenue";
    public static final String CURRENCY = "currency";
    public static final String QUANTITY = "quantity";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TYPE = "content_type";
    public static final String ORDER_ID = "order_id";
    // The misspelling is the name the app uses.
    public static final String REGSITRATION_METHOD = "registration_method";

    private AFInAppEventParameterName() {
    }
}
