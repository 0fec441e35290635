/*
 * Holds the strings the app uses to build server requests: relative endpoint paths, a few absolute
 * URLs, order status codes and payment page paths. Relative paths start with a slash and are
 * joined to a base URL; paths ending in "/" or "=" expect an id or query value appended directly.
 * Status codes are stored as strings, so they are compared with equals against string fields, not
 * as numbers. PAY_JSP_PAGE is matched with contains against failing WebView URLs, so any URL
 * holding that segment counts as the payment page.
 */
package com.lorretia.common;

/**
 * Every field is public static final and set to a literal or a concatenation of literals, so each
 * is a compile-time constant inlined into callers; code using a changed value must be recompiled.
 */
public class ApiConstants {

    /**
     * New App Api End Points
     */
    public static final String EXCEPTION_LOG_URL = "/Logging/LogAppError";
    public static final String STARTUP_ALL_DATA = "/startup/data/all";
    public static final String FETCH_PHONE_NUMBER_URL = "/user/phone";
    public static final String UPDATE_PHONE_URL = "/user/add/default/phone";
    public static final String ADD_DEFAULT_PHONE_URL = "/user/notoken/add/default/phone";

    public static final String VERIFY_OTP_URL = "/user/verify/otp";
    public static final String GENERATE_OTP_URL = "/user/generate/otp";
    public static final String CATEGORY_URL = "/category/all";

    public static final String EDIT_PROFILE = "/user/edit";
    public static final String CHECK_APP_ID_URL = "/user/check/appid";

    public static final String ALL_PROFILE_DATA = "/user/uinfoAddr";
    /**
     * Ends with "=", so the category id is appended straight after; an id containing reserved
     * characters needs encoding first.
     */
    public static final String CATEGORY_ITEM_URL = "/browse/category?categoryId=";


    public static final String ALL_SHIPPING_ADD = "/user/address/sa/all";

    public static final String CUSTOMER_CARE_DETAIL_URL = "/misc/ccnum";

    public static final String PROFILE_SHIPPING_ADDRESS_DELETE = "/user/address/delete";
    public static final String AUDIO_NOTI_URL = "/misc/appNotification";

    /**
     * Trailing slash: the product id becomes the last path segment, e.g. PRODUCT_DETAIL_URL +
     * "123" gives /product/desc/pd/123.
     */
    public static final String PRODUCT_DETAIL_URL = "/product/desc/pd/";

    public static final String DEEP_LINKING_URL = "/seo/uri";
    /**
     * Also takes the product id as a trailing segment.
     */
    public static final String UPDATE_INVENTORY_URL = "/product/stock/";

    public static final String ADD_TO_CART_URL = "/cart/add";
    public static final String QUICK_BUY_URL = "/cart/add/quickCart";

    public static final String CART_URL = "/cart/view";
    public static final String REMOVE_CHECKOUT_ITEM_URL = "/checkout/item/remove";

    public static final String CART_CHECKOUT_INITIATE = "/checkout/initiate";
    /**
     * The only path under /secure/, unlike the other checkout paths.
     */
    public static final String SET_PAYMENT_DETAILS = "/secure/checkout/setPaymentDetails";

    public static final String ALL_ADDRESSES = "/address/all";

    public static final String GET_BILLING_ADDRESS = "/checkout/address/ba";

    public static final String LOGOUT_URL = "/user/logout";

    /**
     * No token Api Urls
     **/

    public static final String NO_TOKEN_SIGN_UP_URL = "/user/notoken/signup";
    public static final String SOCIAL_SIGN_IN_URL = "/user/socialLogin";
    public static final String USER_UPDATE_EMAIL_URL = "/user/update/email";
    public static final String SIGN_IN_POST_URL = "/user/login";
    public static final String SIGN_UP_POST_URL = "/user/signup";
    public static final String FORGOT_PASSWORD = "/user/password/forgot";
    public static final String RESET_PASSWORD = "/user/password/resetByToken";
    public static final String EDIT_PROFILE_SHIPPING_ADDRESS = "/user/address/sa/edit";
    public static final String ADD_PROFILE_SHIPPING_ADDRESS = "/user/address/sa/add";
    public static final String GEO_LOCATION = "/masterData/geoInfo/all";
    /**
     * Query prefix; appending a zip code such as 110001 yields
     * /masterData/zipcode/city/state?zipcode=110001.
     */
    public static final String ADD_PINCODE_GET_STATE_AND_CITY = "/masterData/zipcode/city/state?zipcode=";
    public static final String ADD_PROFILE_BILLING_ADDRESS = "/user/address/ba/add";

    public static final String EDIT_PROFILE_BILLING_ADDRESS = "/user/address/ba/edit";
    public static final String ADD_CHECKOUT_SHIPPING_ADDRESS = "/checkout/address/sa/new";

    public static final String UPDATE_CHECKOUT_SHIPPING_ADDRESS = "/checkout/address/sa";
    public static final String ADD_CHECKOUT_BILLING_ADDRESS = "/checkout/address/ba/new";
    public static final String UPDATE_CHECKOUT_BILLING_ADDRESS = "/checkout/address/ba/update";
    public static final String WISH_LIST_ADD = "/wishlist/add";
    public static final String WISH_LIST_REMOVE = "/wishlist/remove";

    public static final String CART_COUNT_URL = "/cart/count";

    public static final String DEFUALT_BILLING_ADD = "/user/address/ba";
    public static final String DEFUALT_SHIPPING_ADD = "/user/address/sa/default";
    /**
     * Signup App Api Urls
     **/

    public static final String SIGN_IN_OTP_POST_URL = "/user/otpLogin";
    public static final String VERIFY_USER_DATA_URL = "/user/merge/data";
    public static final String VERIFY_MERGE_URL = "/user/merge";
    public static final String SIGN_IN_THIRD_PARTY = "/user/login/thirdparty";
    public static final String CHANGE_PASSWORD_URL = "/user/password/reset";


    /**
     * Trailing slash, so an id appended directly forms its own segment; PROMOTION_CHILD_PROMOTIONS
     * below takes the same form.
     */
    public static final String PROMOTION_GET_DEALS = "/promotions/deals/";

    public static final String PROMOTION_CHILD_PROMOTIONS = "/promotions/child/all/";

    public static final String REGISTER_GCM_TOKEN_URL = "/pushNotification/registerToken";


    /**
     * An absolute URL, not joined to the base; it ends in "u=", so a value appended directly
     * becomes that parameter.
     */
    public static final String LIVE_TV_STREAM_URL = "http://stream.tv.example/streaming.php?p=Shop&u=";


    public static final String REMOVE_CART_ITEM_MULTIPLE_URL = "/cart/removeMultiple";

    public static final String WISH_LIST_VIEW_URL = "/wishlist/view";
    public static final String WISH_LIST_MOVE_TO_CART = "/wishlist/moveToCart";

    public static final String WISH_LIST_MOVE_FROM_CART = "/wishlist/moveFromCart";
    public static final String WISH_LIST_MOVE_MULTIPLE_FROM_CART = "/wishlist/moveMultipleFromCart";
    /**
     * Absolute base for product images with no trailing slash, so image paths appended to it must
     * start with one.
     */
    public static final String PRODUCT_IMAGE_BASE_URL = "https://stat.shop.example/shop";


    public static final String REMOVE_CART_ITEM_URL = "/cart/item/remove";
    public static final String MY_ORDERS = "/customer/orders";

    public static final String ORDER_ID_ORDER_ITEM = "/customer/order/track";

    /**
     * Ends in "suborderId=", so the sub-order id is appended as its value.
     */
    public static final String SUB_ORDER_STATUS_DETAIL = "/product/track?suborderId=";


    public static final String REVIEW_LIKE_REVIEW = "/review/product/like";

    public static final String REVIEW_REPORT_ABUSE = "/review/product/report/abuse";
    public static final String REVIEW_SUBMIT_REVIEW = "/review/product/create";
    public static final String REVIEW_VIEW_MYREVIEW = "/review/myreviews";
    public static final String REVIEW_IS_REVIEWED = "/review/product/isReviewed";

    public static final String REVIEW_ALL_PRODUCT_REVIEW = "/review/product/all";

    public static final String CART_UPDATE_URL = "/cart/item/update";
    public static final String MY_REVIEWS = "/review/product/myreviews";

    public static final String SEARCH_BY_KEYWORD_AND_CATEGORYID = "/search/keyword/category";
    /**
     * Trailing slash: the typed text goes in as a path segment, so characters such as "/" or "?"
     * must be encoded first.
     */
    public static final String SEARCH_AUTOSUGGEST_URL = "/search/autoSuggest/";
    /**
     * An error code rather than a path, kept as a string like the status codes further down.
     */
    public static final String ERROR_MYORDER_NO_ITEMS = "80001";

    public static final String ORDER_CANCEL_URL = "/customer/subOrder/cancel";

    public static final String EMAIL_INVOICE_URL = "/customer/invoice/send";


    /**
     * Query prefix; the filter value is appended directly after "filter=".
     */
    public static final String GEO_CITY = "/masterData/groupName/State?filter=";
    /**
     * Code view props
     **/


    public static final String UNDER_PROCESS = "2100";
    public static final String PAYMENT_RECEIVED = "2101";
    public static final String TO_BE_VERIFIED = "2107";
    public static final String VERIFIED = "2109";
    public static final String CANCELLED = "2108";
    public static final String ORDER_SHIPPED = "2130";
    public static final String DELIVERED = "2154";
    public static final String GATE_PASSED = "2169";
    public static final String REFUNDED = "2134";
    public static final String OUP = "2136";
    public static final String CARGO_READY = "2141";
    /**
     * Differs from UNDER_PROCESS, so a check against UNDER_PROCESS alone does not match orders
     * carrying this code.
     */
    public static final String UNDER_PROCESS_COD = "2140";

    /**
     * WebViewForPayment compares failing URLs against this segment to decide whether the order may
     * already have been placed.
     */
    public static final String PAY_JSP_PAGE = "/paymentprocessor";
    /**
     * Concatenation gives the full payment URL ending in /paymentprocessor.
     */
    public static final String PAY_JSP_PAGE_COM = "https://mbe.shop.example" + PAY_JSP_PAGE;
    public static final String PAY_JSP_PAGE_BIZ = "https://mbe.shop-biz.example" + "paymentprocessor";

    //Payment popup for pdp buy now
    public static final String PDP_PAYMENT_OPTIONS = "/payment/options/product/";
    /**
     * Both payment-option paths end in "/", so values appended to each sit in their own segment.
     */
    public static final String PDP_PAYMENT_OPTIONS_SUB = "/zcode/";

    /**
     * Check out Url
     **/
    public static final String CHECKOUT_UPDATE_URL = "/checkout/changeQuantity";

    public static final String CHECKOUT_DEALS = "/checkout/product/couponDesc";

    /**
     * Tv
     **/

    public static final String TV_HTTP_URL = "http://tv.cdn.example/cdn-live-b3/_definst_/live/feed10/playlist.m3u8";
    /**
     * Same live feed path as TV_HTTP_URL; that one ends in an .m3u8 HLS playlist over http, this
     * one uses rtsp.
     */
    public static final String TV_RTSP_URL = "rtsp://tv.cdn.example/cdn-live-b3/_definst_/live/feed10";
    public static final String TV_SCHEDULE = "/livetv/schedule";
    public static final String TV_VIEW_SESSION = "/livetv/view/session";

    /* TnC Url */

    public static final String termsURL = "/misc/hs18/legal";

    public static final String INSTA_COUPON_URL = "/promotions/insta/coupon";

    public static final String INSTA_FETCH_PRODUCTS_URL = "/product/desc/pds/";

    /**
     * Scheme names in lowercase, for comparison against a URL's scheme.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * Http and routing end points
     */
    public static final String NOTIFY_ME_URL = "/customer/notifyMeOOS";
    public static final String HOME_LIVETV = "/promotions/homeLiveTv";

    /**
     * Trailing slash: the discount value is appended directly; UNDO_DISCOUNT takes the same form.
     */
    public static final String GET_DISCOUNT = "/checkout/discount/apply/";
    public static final String UNDO_DISCOUNT = "/checkout/discount/revert/";


}
