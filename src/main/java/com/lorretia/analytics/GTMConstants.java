/*
 * Holds the string names used for analytics: constants prefixed E_ are event names that
 * GtmTracking passes to FirebaseAnalytics.logEvent, and constants prefixed S_ are screen labels.
 * The class has no behaviour, and every member is a public static final String. Event names
 * without a dedicated method in GtmTracking can still be sent by passing them as the name argument
 * to logEvent, trackViewALl or trackPdp.
 */
package com.lorretia.analytics;

/**
 * Every value is static, so callers read them as GTMConstants.E_... without creating an instance.
 * Changing a value changes the name recorded from then on, so reports keyed on the old string stop
 * matching new data.
 */
public class GTMConstants {

    // firebase event name variables

    public static final String E_SCREEN_VIEW = "screenView";

    /**
     * Sent by GtmTracking.firstLaunch with only the shared context parameters.
     */
    public static final String E_FIRST_LAUNCH = "firstLaunch";

    /**
     * trackLogin picks this or E_LOGIN_FAILED from its boolean status, so both names carry the
     * same Login_method parameter.
     */
    public static final String E_LOGIN_SUCCESS = "loginSuccess";

    public static final String E_LOGIN_FAILED = "loginFailed";

    /**
     * trackSignup picks this or E_REG_FAIL the same way, with a Register_method parameter.
     */
    public static final String E_REG_SUCCESS = "registrationSuccess";

    public static final String E_REG_FAIL = "registrationFailed";

    public static final String E_FORGOT_PASS = "forgotPasswordClicks";

    public static final String E_LOGOUT = "logOut";

    public static final String E_SEARCH_CLICK = "searchClick";

    public static final String E_DROPDOWN = "dropdownMenu";

    /**
     * trackCall, trackScan and trackNotification publish a CLICK_ event to TrackingFeature before
     * logging E_CALL, E_SCAN and E_NOTIFICATION.
     */
    public static final String E_CALL = "callButtonClick";

    public static final String E_SCAN = "scanQRCodeClicks";

    public static final String E_NOTIFICATION = "notificationIconClicks";

    public static final String E_BANNER = "bannerClicks";

    public static final String E_VIEW_ALL = "viewAllButton";

    public static final String E_SEE_MORE = "seeMoreButton";

    public static final String E_FILTER_APPLY = "filterApply";

    public static final String E_KEY_FEATURE = "keyFeatures";

    public static final String E_SPECIFICATION = "specificationClicks";

    public static final String E_COLOR_CHOICE = "colorChoice";

    public static final String E_REVIEW = "reviewAndRating";

    public static final String E_WHAT_TO = "whatToKnow";

    /**
     * Used together with E_MOVE_WISHLIST, E_REMOVE and E_MOVE_CART by methods that add a
     * Product_Name, cut to its first 39 characters when longer than 40.
     */
    public static final String E_EDIT_QTY = "editQuantity";

    public static final String E_MOVE_WISHLIST = "moveToWishlistClicks";

    public static final String E_REMOVE = "removeButton";

    public static final String E_READ_MORE = "readMoreButton";

    public static final String E_SHARE = "shareButton";

    public static final String E_PLAY = "playButton";

    public static final String E_LIVE_TV = "liveTvOnAir";

    public static final String E_LIVE_RECENT = "liveTvRecentlyAired";

    public static final String E_PAYMENT_OPTION = "paymentOptions";

    public static final String E_PIN_SUBMIT = "pinCodeSubmit";

    public static final String E_CHECKOUT_CONTINUE = "continueCheckout";

    public static final String E_APPLY_COUPON = "couponApply";

    public static final String E_ADD_ADDRESS = "addNewAddress";

    public static final String E_EDIT_ADDRESS = "editAddressClicks";

    public static final String E_CANCEL_ORDER_SUBMIT = "cancelOrderSubmit";

    public static final String E_SELECT_ADDRESS = "selectAddressClicks";

    public static final String E_ADD_WISHLIST = "addToWishlist";

    public static final String E_START_SHOPPING = "startShopping";

    public static final String E_MOVE_CART = "moveToCart";

    public static final String E_PROCEED_CHECKOUT = "proceedToCheckout";

    /**
     * Logged with Payment_Mode, Transaction_Amount and Transaction_ID, all as strings.
     */
    public static final String E_TRANSACTION_FAIL = "transactionFailed";

    public static final String E_PRIVACY_POLICY = "privacyPolicy";

    public static final String E_RETURN_POLICY = "returnPolicy";

    public static final String E_TERMS = "termsAndConditions";

    public static final String E_REFUND_POLICY = "refundPolicy";

    public static final String E_PROMOTION_CLICK = "promotionClick";

    /**
     * Logged only when the promotion map given to trackOfferImpressions has at least one entry.
     */
    public static final String E_PROMOTION_IMPRESSION = "promotionImpression";

    public static final String E_CHANGE_PASSWORD_SUCCESS = "changePasswordSuccess";

    //screen variables

    public static final String S_HOME = "Home";

    public static final String S_LOGIN = "Login";

    public static final String S_GOLD = "Gold";

    public static final String S_SIGN_UP = "Signup";

    public static final String S_FORGOT_PASSWORD = "Forgot_password";

    public static final String S_VERIFY = "Verify_otp";

    public static final String S_RECENT_TV = "Recently_aired";

    public static final String S_LIVE_TV = "Live_tv";

    public static final String S_SEARCH = "Search";

    public static final String S_NOTIFICATION = "Notification_list";

    public static final String S_ORDER = "Order";

    public static final String S_ORDER_DETAIL = "Order_detail";

    public static final String S_ORDER_TRACK = "Order_track";

    public static final String S_ORDER_CANCEL = "Order_cancel";

    public static final String S_WISHLIST = "Wishlist";

    public static final String S_PROFILE = "Profile";

    public static final String S_PDP_LIST = "Pdp_list";

    public static final String S_PDP = "Pdp";

    public static final String S_PDP_FULL_IMAGE = "Pdp_full_image";

    public static final String S_ERROR = "Error";

    public static final String S_REVIEW = "Reviews";

    public static final String S_PDP_VIDEO = "Pdp_Video";

    public static final String S_CART = "Cart";

    public static final String S_CHECKOUT = "Checkout";

    public static final String S_PAYMENT_PAGE = "Payment_page";

    public static final String S_THANKS = "Thanks_page";

    public static final String S_PROFILE_EDIT = "Profile_edit";

    public static final String S_PHONE_EDIT = "Phone_edit";

    public static final String S_EMAIL_EDIT = "Email_edit";

    public static final String S_ADDRESS_LIST = "Address_list";

    public static final String S_ADDRESS_ADD = "Address_add";

    public static final String S_ADDRESS_EDIT = "Address_edit";

    public static final String S_SPLASH = "Splash";

    public static final String S_ABOUT = "About";

    public static final String S_SUPPORT = "Customer_support";

    public static final String S_MY_REVIEW = "My_reviews";

    public static final String S_CHANGE_PASSWORD = "Change_password";

    public static final String S_WEB = "Web";

    public static final String S_PAYMENT_OPTION = "Payment_option";

    public static final String S_SAVED_CARD = "Saved_Card";

    public static final String S_SCAN = "scan_buy";
}
