/*
 * String values for Google Analytics tracking, grouped by the naming prefix the group comments
 * describe: GA_C_ for event categories, GA_A_ for actions, GA_L_ for labels and GA_V_ for screen
 * names. Several different constants share one value, so a reported string alone does not always
 * show which constant produced it, and the category or action must tell them apart. Because these
 * are compile-time constants, Java copies their values into the code that uses them, so a changed
 * value takes effect only after those callers are recompiled.
 */
package com.lorretia.analytics;

/**
 * Holds only static values; no method here reads or combines them.
 */
public class GAConstants {

    // Common Variables
    /** Category Values **/
    public static final String GA_C_TV = "TV";
    /**
     * The category value "Wishlist" differs in case from the screen name "WishListView" used
     * below.
     */
    public static final String GA_C_WISH_LIST = "Wishlist";
    public static final String GA_C_BROWSEANDSEARCH = "BrowseAndSearch";
    public static final String GA_C_SORT = "Sort";
    public static final String GA_C_FILTERS = "Filters";
    public static final String GA_C_CART = "Cart";
    public static final String GA_C_PDP = "PDP";
    public static final String GA_C_CHECKOUT = "Checkout";
    public static final String GA_C_ORDERS = "Orders";
    /**
     * The value "Support" is shorter than the constant name suggests.
     */
    public static final String GA_C_CUSTSUPPORT = "Support";
    /**
     * "MyOrders" and GA_C_ORDERS "Orders" are two separate categories.
     */
    public static final String GA_C_MYORDERS = "MyOrders";
    public static final String GA_C_USER = "User";
    public static final String GA_C_NOTIFICATION = "PushNotification";

    /** Action Values **/
    public static final String GA_A_ORDERID_SEARCH = "SearchByOrderId";
    public static final String GA_A_ORDER_DETAILS = "OrderDetails";

    /** Label Values **/
    public static final String GA_L_ORDER_DETAILS = "orderId";

    /** Action Values **/
    public static final String GA_A_USER_SIGNIN = "SignIn";
    /**
     * Sign-up success and failure are separate actions rather than one action with a result label.
     */
    public static final String GA_A_USER_SIGNUPSUCCESS = "SignUpSuccess";
    public static final String GA_A_USER_SIGNUPFAILED = "SignUpFailed";
    public static final String GA_A_USER_UPDATEPROFILE = "UpdateProfile";

    /** Common Action Values **/
    public static final String GA_A_REMOVE = "Remove";
    /**
     * GA_L_SUCCESS_ADD_TO_WISH_LIST, GA_L_MOVE_TO_WISH_LIST_SUCCESS and GA_L_SUCCESS_MOVE_TO_CART
     * share this "productId" value, so the label names the kind of id, not the event.
     */
    public static final String GA_L_REMOVE = "productId";

    /** Browse and Search **/
    public static final String GA_A_BROWSEANDSEARCH_SCROLLTOTOP = "ScrollToTop";

    /** Action Values **/
    public static final String GA_A_BROWSEANDSEARCH_SEARCHBYKEYWORD = "SearchByKeyword";
    public static final String GA_A_BROWSEANDSEARCH_BROWSECATEGORY = "BrowseCategory";
    public static final String GA_A_BROWSEANDSEARCH_BROWSESUBCATEGORY = "BrowseSubcategory";

    /** Wish List **/
    public static final String GA_A_SUCCESS_ADD_TO_WISH_LIST = "AddToWishlistSuccess";
    /** Label Values **/
    public static final String GA_L_SUCCESS_ADD_TO_WISH_LIST = "productId";

    public static final String GA_A_MOVE_TO_WISH_LIST_SUCCESS = "MoveToWishlistSuccess";
    /** Label Values **/
    public static final String GA_L_MOVE_TO_WISH_LIST_SUCCESS = "productId";

    /**
     * The three ForCategory labels below share the value "categoryId"; only the action says
     * whether the event was an add, a move to the wishlist or a move to the cart.
     */
    public static final String GA_A_FOR_CATEGORY_ADD_TO_WISH_LIST = "AddToWishlistForCategory";
    /** Label Values **/
    public static final String GA_L_FOR_CATEGORY_ADD_TO_WISH_LIST = "categoryId";

    public static final String GA_A_FOR_CATEGORY_MOVE_TO_WISH_LIST = "MoveToWishlistForCategory";
    /** Label Values **/
    public static final String GA_L_FOR_CATEGORY_MOVE_TO_WISH_LIST = "categoryId";

    public static final String GA_A_FOR_CATEGORY_MOVE_TO_CART = "MoveToCartForCategory";
    /** Label Values **/
    public static final String GA_L_FOR_CATEGORY_MOVE_TO_CART = "categoryId";

    public static final String GA_A_SUCCESS_MOVE_TO_CART = "MoveToCartSuccess";
    /** Label Values **/
    public static final String GA_L_SUCCESS_MOVE_TO_CART = "productId";

    /** Other Google Analytics variables **/
    public static final String GA_A_PAYMENT_MODE = "paymentModeName";
    // GA Push Notifications
    public static final String GA_A_NOTIFICATION_KEY = "PushNotificationActionKey";
    /**
     * Paired with GA_A_NOTIFICATION_KEY, which holds the action key for the same notification
     * event.
     */
    public static final String GA_L_NOTIFICATION_KEY = "PushNotificationLabelKey";

    // Screen Variables
    /** User Screens **/
    public static final String GA_V_SIGNUP_VIEW = "SignUpView";
    /**
     * All screen names end in "View" except GA_V_CHANGE_PWD, whose value is "ChangePassword".
     */
    public static final String GA_V_SIGNIN_VIEW = "SignInView";
    public static final String GA_V_CHANGE_PWD = "ChangePassword";
    public static final String GA_V_MYPROFILE_VIEW = "MyProfileView";
    public static final String GA_V_EDIT_PROFILE_VIEW = "EditProfileView";
    public static final String GA_V_CUSTOMIZE_HOME = "CustomizeHomeView";

    /** About Screens **/
    public static final String GA_V_ABOUT_POLICY = "PrivacyPolicyView";
    public static final String GA_V_ABOUT_REFUND = "RefundPolicyView";
    public static final String GA_V_ABOUT_RETURN = "ReturnPolicyView";
    public static final String GA_V_ABOUT_TERMS = "TermsOfUseView";

    /** Wish List ***/
    public static final String GA_V_WISH_LIST_VIEW = "WishListView";

    /** Home Page **/
    public static final String GA_V_HOME_VIEW = "HomeView";

    /** TV **/
    public static final String GA_V_TV_VIEW = "TVView";
    public static final String GA_V_TV_RECENT_VIEW = "TVRecentView";
    public static final String GA_V_TV_UPCOMING_VIEW = "TVUpcomingView";
    public static final String GA_V_TV_ONAIR_VIEW = "TVOnAirView";

    /** Filter View **/
    public static final String GA_V_FILTER_VIEW = "FilterView";
    /** Cart View **/
    public static final String GA_V_CART_VIEW = "CartView";
    /** - Product Details Page **/
    public static final String GA_V_PRODUCT_DETAIL_VIEW = "ProductDetailView";

    public static final String GA_V_MYORDER_VIEW = "MyOrdersView";

    public static final String GA_V_ORDER_DETAIL_VIEW = "OrderDetailsView";

    public static final String GA_V_CANCEL_ORDER_VIEW = "CancelOrderView";

    public static final String GA_V_ORDER_STATUS_DETAIL_VIEW = "OrderStatusDetailsView";

    /**
     * Customer Support View
     */
    public static final String GA_V_CUSTOMER_SUPPORT_VIEW = "CustomerSupportView";

    /**
     * Static Promotion View
     */
    public static final String GA_V_STATIC_PROMO = "StaticPromotionView";

    /**
     * Order Screens
     */
    public static final String GA_V_USERALL_SHIPPING_ADDRESS_VIEW = "UserAllShippingAddressView";
    public static final String GA_V_USER_ADDRESS_VIEW = "UserAddressView";
    public static final String GA_V_ORDER_ADDRESS_VIEW = "OrderAddressView";
    /**
     * The value is "OrderPlacedView", not a spelling of the constant name.
     */
    public static final String GA_V_ORDER_COMPELETE = "OrderPlacedView";
    public static final String GA_V_CHECKOUT_VIEW = "CheckoutView";

    /**
     * SINGLE ACTION VALUES : OTHER THAN ABOVE ONES
     */

    /** PDP **/
    public static final String GA_A_PDP_VIEWSIZECHART = "ViewSizeChart";
    public static final String GA_A_PDP_VIEWPAYMENTOPTIONS = "ViewPaymentOptions";

    /**
     * Has the same value "OrderByPhone" as GA_A_TV_PHONEORDER, so the PDP and TV categories are
     * what separate the two.
     */
    public static final String GA_A_PDP_ORDERBYPHONE = "OrderByPhone";
    public static final String GA_A_PDP_CHECKAVAILABILITY = "CheckAvailability";
    public static final String GA_A_PDP_VIDEOPLAYBACK = "Video";
    public static final String GA_A_PDP_SOCIAL_SHARE = "SocialShare";
    public static final String GA_A_PDP_PDPFETCHFAILED = "PDPFetchFailed";
    public static final String GA_A_PDP_VIEWPDP = "ViewPDP";

    /**
     * Cart
     */
    public static final String GA_A_CART_EDITQUANTITY = "EditQuantity";
    /**
     * "EditQuantity" and "EditRemove" also serve as the checkout action values below, so GA_C_CART
     * and GA_C_CHECKOUT are what tell them apart.
     */
    public static final String GA_A_CART_EDITREMOVE = "EditRemove";
    /** Add to Cart **/
    public static final String GA_A_CART_ADDTOCART = "AddToCart";
    public static final String GA_A_CART_ADDTOCARTFAILED = "AddToCartFailed";
    public static final String GA_A_CART_ADDTOCARTSUCCESS = "AddToCartSuccess";
    /** Label Value **/
    public static final String GA_L_CART_ADDTOCARTPDP = "PDP";
    /**
     * "PDP" and "TV" here equal the GA_C_PDP and GA_C_TV category strings but are used as labels;
     * "List" has no matching category.
     */
    public static final String GA_L_CART_ADDTOCARTLIST = "List";
    public static final String GA_L_CART_ADDTOCARTTV = "TV";
    /** Buy Now **/
    public static final String GA_A_CART_BUYNOWSUCCESS = "BuyNowSuccess";
    public static final String GA_A_CART_BUYNOWFAILED = "BuyNowFailed";
    /** Notify Me **/
    public static final String GA_A_CART_NOTIFYME = "NotifyMe";

    /**
     * User Support
     */
    public static final String GA_A_CUSTSUPPORT_CALL = "Call";
    public static final String GA_A_CUSTSUPPORT_TWEET = "Tweet";
    public static final String GA_A_CUSTSUPPORT_EMAIL = "Email";
    public static final String GA_A_CUSTSUPPORT_TRACK = "Track";

    /** TV **/
    public static final String GA_A_TV_PHONEORDER = "OrderByPhone";
    /** TV **/
    public static final String GA_A_TV_SESSION = "SessionDuration";

    /**
     * Checkout
     */
    /** Buy Now/Put To Cart **/
    public static final String GA_A_CHECKOUT_CONFIRMORDER = "ConfirmOrder";
    /**
     * Same values as GA_A_CART_EDITQUANTITY and GA_A_CART_EDITREMOVE.
     */
    public static final String GA_A_CHECKOUT_EDITQUANTITY = "EditQuantity";
    public static final String GA_A_CHECKOUT_EDITREMOVE = "EditRemove";
    /**
     * Success and failure outcomes are separate action values here, as in the add-to-order and
     * update-order pairs that follow.
     */
    public static final String GA_A_CHECKOUT_APPLYCOUPONSUCCESS = "ApplyCouponSuccess";
    public static final String GA_A_CHECKOUT_APPLYCOUPONFAILED = "ApplyCouponFailed";
    public static final String GA_A_CHECKOUT_INITIATECHECKOUTSUCCESS = "InitiateCheckoutSuccess";
    public static final String GA_A_CHECKOUT_INITIATECHECKOUTERROR = "InitiateCheckoutError";
    public static final String GA_A_CHECKOUT_ADDORDERSAFAILED = "AddOrderSAFailed";
    public static final String GA_A_CHECKOUT_ADDORDERBAFAILED = "AddOrderBAFailed";
    public static final String GA_A_CHECKOUT_UPDATEORDERSAFAILED = "UpdateOrderSAFailed";
    public static final String GA_A_CHECKOUT_UPDATEORDERBAFAILED = "UpdateOrderBAFailed";
    public static final String GA_A_CHECKOUT_PAYMENTCANCELLED = "PaymentCancelled";
    public static final String GA_A_CHECKOUT_PAYMENTERROR = "PaymentError";

}
