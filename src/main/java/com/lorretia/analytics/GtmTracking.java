/*
 * Sends analytics events to Firebase Analytics through one lazily created shared instance. Each
 * tracking method starts from getBundle, which builds a fresh Bundle of context parameters:
 * current and previous screen, login state, network type, an advertising id from shared
 * preferences, a client id and two local timestamps. The method then adds its own parameters and
 * logs under an event name from GTMConstants or one supplied by the caller. trackScreen is the
 * only writer of the screen fields, so events logged before any screen is tracked carry empty
 * screen names. Some methods also forward clicks or product lists to TrackingFeature.
 */
package com.lorretia.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorretia.application.HS18Application;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.features.ProfileFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GtmTracking {

    /**
     * Both screen fields start empty and only trackScreen changes them; getBundle copies them into
     * every event.
     */
    private String currentScreenName = "";
    private String previousScreenName = "";
    /**
     * Read once in the constructor from getGoogleClientId and reused as Client_ID on every event.
     */
    private String googleClientId = "";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GtmTracking sInstance;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Context context;

    private ProfileFeature profileFeature;

    /**
     * Needs the application instance to exist already, since the context, the Firebase instance
     * and the client id all come from it. The client id is looked up here once rather than per
     * event.
     */
    private GtmTracking() {
        context = HS18Application.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        profileFeature = ProfileFeature.getInstance();
        googleClientId = getGoogleClientId();
    }

    /**
     * Builds the instance on first use, so the constructor's dependencies are touched only when
     * tracking is first needed; later calls return that same object.
     */
    public static GtmTracking getInstance() {
        if (sInstance == null) {
            sInstance = new GtmTracking();
        }
        return sInstance;
    }

    /**
     * screenview tracking with previous screen instance management
     */
    public void trackScreen(String screenName) {
        // The comparison ignores case, so repeating the current screen (for example Cart then
        // cart) logs nothing and leaves Previous_Screen unchanged.
        if (!this.currentScreenName.equalsIgnoreCase(screenName)) {
            // The fields are shifted before logging so the bundle reports the new screen as
            // Screen_Name and the old one as Previous_Screen. Going Home then Cart gives
            // Screen_Name Cart and Previous_Screen Home; the very first screen gets an empty
            // Previous_Screen.
            this.previousScreenName = this.currentScreenName;
            this.currentScreenName = screenName;
            getBundle();
            mFirebaseAnalytics.logEvent(GTMConstants.E_SCREEN_VIEW, getBundle());
        }
    }

    /**
     * first launch tracking
     */
    public void firstLaunch(String id) {
        mFirebaseAnalytics.logEvent(GTMConstants.E_FIRST_LAUNCH, getBundle());
    }

    /**
     * login tracking
     * @param type - login method
     * @param status - login status
     */
    public void trackLogin(String type, boolean status) {
        Bundle bundle = getBundle();
        // A type equal to the name of that AuthServiceType constant is reported as MOBILE, and any
        // other type string is sent as is. A null type throws NullPointerException because equals
        // is called on it.
        bundle.putString("Login_method", type.equals(AuthServiceType.HOMESHOP18.name()) ? "MOBILE" : type);
        // The boolean only picks the event name, so success and failure carry the same parameters.
        mFirebaseAnalytics.logEvent(status ? GTMConstants.E_LOGIN_SUCCESS : GTMConstants.E_LOGIN_FAILED, bundle);
    }

    /**
     * sign up tracking
     * @param type - signup type
     * @param status - signup status
     */
    public void trackSignup(String type, boolean status) {
        Bundle bundle = getBundle();
        // Same mapping as trackLogin, but stored under the Register_method key.
        bundle.putString("Register_method", type.equals(AuthServiceType.HOMESHOP18.name()) ? "MOBILE" : type);
        mFirebaseAnalytics.logEvent(status ? GTMConstants.E_REG_SUCCESS : GTMConstants.E_REG_FAIL, bundle);
    }

    /**
     * log out tracking
     */
    public void trackLogout() {
        mFirebaseAnalytics.logEvent(GTMConstants.E_LOGOUT, getBundle());
    }

    /**
     * forgot password tracking
     */
    public void trackForgotPassword() {
        mFirebaseAnalytics.logEvent(GTMConstants.E_FORGOT_PASS, getBundle());
    }

    /**
     * search tracking
     * @param name - search term
     */
    public void trackSearch(String name) {
        Bundle bundle = getBundle();
        // Terms longer than 40 characters are cut to their first 39. A 45-character term is sent
        // as 39 characters, while a term of exactly 40 is sent whole. The same rule is applied to
        // product names throughout this class.
        bundle.putString("Search_Term", name.length() > 40 ? name.substring(0, 39) : name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_SEARCH_CLICK, bundle);
    }

    /**
     * dropdown tracking
     */
    public void trackDropdown(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Category_Name", name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_DROPDOWN, bundle);
    }

    /**
     * call button tracking
     */
    public void trackCall() {
        // The TrackingFeature click is published first, so an exception thrown there also stops
        // the Firebase event.
        TrackingFeature.getInstance().publishClickEvent("CLICK_CALL");
        mFirebaseAnalytics.logEvent(GTMConstants.E_CALL, getBundle());
    }

    /**
     * scan button tracking
     */
    public void trackScan() {
        TrackingFeature.getInstance().publishClickEvent("CLICK_SCAN");
        mFirebaseAnalytics.logEvent(GTMConstants.E_SCAN, getBundle());
    }

    /**
     * notification tracking
     */
    public void trackNotification() {
        TrackingFeature.getInstance().publishClickEvent("CLICK_NOTIFICATION");
        mFirebaseAnalytics.logEvent(GTMConstants.E_NOTIFICATION, getBundle());
    }

    /**
     * banner tracking
     * @param bannerId - banner name
     * @param position - position
     */
    public void trackBanner(String bannerId, int position) {
        Bundle bundle = getBundle();
        bundle.putString("Banner_Name", bannerId);
        // Every parameter here is a string, so the position is concatenated into text rather than
        // stored with putInt.
        bundle.putString("Banner_Position", position + "");
        mFirebaseAnalytics.logEvent(GTMConstants.E_BANNER, bundle);
    }

    /**
     * view all button tracking
     *
     * @param productId - event name
     * @param type      - product name
     */
    public void trackViewALl(String productId, String type) {
        // The first argument becomes the Firebase event name rather than a parameter; only the
        // second is recorded, as Product_Name.
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", type.length() > 40 ? type.substring(0, 39) : type);
        mFirebaseAnalytics.logEvent(productId, bundle);
    }

    /**
     * PDP tracking
     *
     * @param productId - event name
     * @param type      - product name
     */
    public void trackPdp(String productId, String type) {
        // Works exactly like trackViewALl: the first argument is the event name and the second
        // becomes Product_Name.
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", type.length() > 40 ? type.substring(0, 39) : type);
        mFirebaseAnalytics.logEvent(productId, bundle);
    }

    /**
     * plp filter button tracking
     */
    public void trackFilter(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Filter_Names", name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_FILTER_APPLY, bundle);
    }

    /**
     * edit qty button tracking
     */
    public void trackEditQty(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", name.length() > 40 ? name.substring(0, 39) : name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_EDIT_QTY, bundle);
    }

    /**
     * move to wishlist button tracking
     */
    public void trackMoveToWishlist(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", name.length() > 40 ? name.substring(0, 39) : name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_MOVE_WISHLIST, bundle);
    }

    /**
     * remove item button tracking
     */
    public void trackRemove(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", name.length() > 40 ? name.substring(0, 39) : name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_REMOVE, bundle);
    }

    /**
     * move to cart button tracking
     */
    public void trackMoveToCart(String name) {
        Bundle bundle = getBundle();
        bundle.putString("Product_Name", name.length() > 40 ? name.substring(0, 39) : name);
        mFirebaseAnalytics.logEvent(GTMConstants.E_MOVE_CART, bundle);
    }

    /**
     * track failed transaction
     */
    public void trackTransactionFailure(String amount, String mode, String transactionId) {
        // The amount, mode and id are recorded exactly as given, with no formatting or validation.
        Bundle bundle = getBundle();
        bundle.putString("Payment_Mode", mode);
        bundle.putString("Transaction_Amount", amount);
        bundle.putString("Transaction_ID", transactionId);
        mFirebaseAnalytics.logEvent(GTMConstants.E_TRANSACTION_FAIL, bundle);
    }

    /**
     * to track events
     */
    public void logEvent(String type) {
        // Logs any event name with only the context parameters, for GTMConstants names that have
        // no dedicated method.
        mFirebaseAnalytics.logEvent(type, getBundle());
    }

    /**
     * Track Product Click
     *
     * @param itemID - item id
     * @param itemName - item name
     * @param itemPrice - item price
     * @param itemList - item list
     */
    public void trackProductClick(String itemID, String itemName,
                                  String itemCategory,
                                  Double itemPrice,
                                  String itemCurrency,
                                  String itemVariant,
                                  int itemIndex,
                                  String itemList) {
        // getInstance returns this same object, so the context parameters end up inside the item
        // bundle rather than at the top level of the event.
        Bundle bundle = GtmTracking.getInstance().getBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName.length() > 40 ? itemName.substring(0, 39) : itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        // itemPrice is unboxed here, so a null price throws NullPointerException before anything
        // is logged.
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, itemPrice);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, itemCurrency);
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
        bundle.putInt(FirebaseAnalytics.Param.INDEX, itemIndex);
        // The item bundle is nested under ITEMS, and the list name sits on the outer bundle, which
        // carries no context parameters of its own. SELECT_CONTENT is logged with this outer
        // bundle.
        Bundle bundle1 = new Bundle();
        bundle1.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
        bundle1.putString(FirebaseAnalytics.Param.ITEM_LIST, itemList);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle1);
    }

    /**
     * Track Offer click
     *
     * @param promoId   - promotion id
     * @param promoName - promotion name
     * @param slot      - promo position
     */
    public void trackOfferClick(String promoId, String promoName, String promoType, int slot) {
        Bundle bundle = GtmTracking.getInstance().getBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, promoId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, promoName.length() > 40 ? promoName.substring(0, 39) : promoName);
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, promoType);
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, slot+"");
        // The one promotion is wrapped in a single-element list under the promotions key, the same
        // shape trackOfferImpressions sends with many entries.
        ArrayList<Bundle> arrayList = new ArrayList<>();
        arrayList.add(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList("promotions", arrayList);
        bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Internal Promotions");
        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, promoId);
        mFirebaseAnalytics.logEvent(GTMConstants.E_PROMOTION_CLICK, bundle1);
    }

    /**
     * Track Offer Impressions
     *
     * @param promoMap - hashmap of page promotions and corresponding position
     */
    public void trackOfferImpressions(HashMap<PromoConfig, Integer> promoMap) {
        ArrayList<Bundle> arrayList = new ArrayList<>();
        // HashMap iteration order is unspecified, so entries are not listed by slot; each entry
        // carries its own slot instead. A key mapped to null throws NullPointerException when
        // unboxed into slot.
        for (PromoConfig promo : promoMap.keySet()) {
            int slot = promoMap.get(promo);
            Bundle bundle = GtmTracking.getInstance().getBundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, promo.getPromoCode());
            // Unlike trackOfferClick, this does not shorten promo titles to 39 characters.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, promo.getPromoTitle());
            bundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, promo.getWebPromoType());
            bundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, slot + "");
            arrayList.add(bundle);
        }
        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList("promotions", arrayList);
        // An empty map builds an empty list and logs nothing.
        if (arrayList.size() > 0) {
            mFirebaseAnalytics.logEvent(GTMConstants.E_PROMOTION_IMPRESSION, bundle1);
        }
    }

    /**
     * Track PLP Product Impressions
     *
     * @param products - product list
     * @param start    - start index
     * @param end      - end index
     */
    public void trackPlpImpressions(List<Product> products, int start, int end, String listName) {
        final ArrayList<Bundle> arrayList = new ArrayList<>();
        List<com.criteo.events.product.Product> productList = new ArrayList<>();
        try {
            // end becomes inclusive unless it already equals the list size. With 20 products,
            // start 5 and end 9 record indices 5 to 9, while start 15 and end 20 record 15 to 19.
            // If end lies beyond the list, get throws and the loop stops early.
            if (products.size() != end) {
                end++;
            }
            for (int i = start; i < end; i++) {
                // The index is stored as a long here, while trackProductClick stores it as an int.
                long index = i;
                Product product = products.get(i);
                String name = product.getTitle();
                Bundle bundle = GtmTracking.getInstance().getBundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name.length() > 40 ? name.substring(0, 39) : name);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategoryId());
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, product.getSellingPrice());
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "");
                bundle.putLong(FirebaseAnalytics.Param.INDEX, index);
                arrayList.add(bundle);
                // A second list of id and selling price is built in step with the Firebase bundles
                // and handed to TrackingFeature.trackProductList below.
                productList.add(new com.criteo.events.product.Product(product.getId(),product.getSellingPrice()));
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }

        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList("items", arrayList);
        bundle1.putString(FirebaseAnalytics.Param.ITEM_LIST, listName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle1);
        TrackingFeature.getInstance().trackProductList(productList);
    }

    /**
     * to get data parameters
     */
    public Bundle getBundle() {
        // Each call makes a new Bundle, so callers can add parameters without affecting other
        // events.
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", this.currentScreenName);
        bundle.putString("User_Type", profileFeature.isUserLoggedIn() ? "logged in" : "guest");
        bundle.putString("Network_Type", HS18Application.getNetworkStateManager().getCurrentNetworkType());
        // The google_ad_id entry is read from the shared preferences table on every call, so a
        // value stored later appears in later events.
        bundle.putString("Device_ID", HS18Application.getSharedPreferencesTable().get("google_ad_id"));
        bundle.putString("Client_ID", this.googleClientId);
        // Both stamps use the device clock in its default time zone, but each reads its own Date,
        // so the two can fall on either side of a second boundary.
        bundle.putString("Time_Stamp", getTimeStamp());
        bundle.putString("DateTime_Stamp", getDateTimeStamp());
        bundle.putString("Previous_Screen", this.previousScreenName);
        return bundle;
    }

    private String getTimeStamp() {
        // A new SimpleDateFormat is made per call because that class is not thread-safe, and one
        // instance shared across threads could produce corrupted output.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    private String getDateTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    private String getGoogleClientId() {
        String pTrackingUID = "UA-0000000-0";
        String clientId = "";
        // A Google Analytics tracker is built only to read its &cid field, the client id; the
        // tracker itself is not kept.
        Tracker pTracker = GoogleAnalytics.getInstance(context).newTracker(pTrackingUID);
        clientId = pTracker.get("&cid");
        return clientId;
    }
}
