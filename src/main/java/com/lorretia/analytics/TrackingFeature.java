/*
 * Sends shopping activity from the app to five analytics and marketing SDKs: Firebase Analytics,
 * Facebook App Events, MoEngage, AppsFlyer and Criteo. The cart, wishlist, checkout, purchase,
 * cancel, category and product-view methods take plain values, a cart list or an order, and build
 * a separate payload for each SDK from the same inputs. Each payload is sent in turn within one
 * call. Other methods reach a single SDK, or, for login and logout, update user identity. One
 * lazily created instance holds the SDK clients for the process. The UTM source and campaign are
 * read from the application object on every event, and item bundles for cart, checkout, purchase
 * and product events start from GtmTracking.getInstance().getBundle().
 */
package com.lorretia.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.criteo.events.AppLaunchEvent;
import com.criteo.events.BasketViewEvent;
import com.criteo.events.DeeplinkEvent;
import com.criteo.events.EventService;
import com.criteo.events.HomeViewEvent;
import com.criteo.events.ProductListViewEvent;
import com.criteo.events.ProductViewEvent;
import com.criteo.events.TransactionConfirmationEvent;
import com.criteo.events.product.BasketProduct;
import com.criteo.events.product.Product;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton, reached through getInstance(). The only fields are the SDK clients and fixed key
 * strings, and the methods keep no state between calls. Nothing in this class enforces the order
 * in which events are reported.
 */
public class TrackingFeature {

    /**
     * Set on the first getInstance() call and returned unchanged after that.
     */
    private static TrackingFeature sInstance;
    /**
     * Criteo client. Every Criteo event in this class goes through it: home, product, product
     * list, basket, transaction, app launch and deeplink. loginMoengage also sets its customer id.
     */
    private EventService criteoEventService;
    /**
     * Extra item-bundle key. It carries the variant id passed in for cart and wishlist events, and
     * the cart item id for checkout and purchase events.
     */
    private final String SUB_ITEM_ID = "sub_item_id";
    /**
     * Key for the attribution source. The value is re-read from HS18Application on each event, so
     * a later change there shows up in later events.
     */
    private final String UTM_SOURCE = "utm_source";
    private final String UTM_CAMPAIGN = "utm_campaign";
    /**
     * Firebase client; it receives the item, checkout, purchase, refund, category, screen and
     * free-form click events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Facebook App Events logger; used for cart, wishlist, checkout, purchase and content-view
     * events.
     */
    private AppEventsLogger logger;
    /**
     * MoEngage client; besides events it carries the logged-in user id through setUniqueId and
     * logoutUser.
     */
    private MoEHelper helper;
    /**
     * Application context captured in the constructor and passed to every AppsFlyer trackEvent
     * call.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance(). All clients are built from the context
     * returned by HS18Application.getInstance(), which must therefore be available before the
     * first tracking call.
     */
    private TrackingFeature() {
        context = HS18Application.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        logger = AppEventsLogger.newLogger(context);
        helper = MoEHelper.getInstance(context);
        criteoEventService = new EventService(context);
    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static TrackingFeature getInstance() {

        if (sInstance == null) {
            sInstance = new TrackingFeature();
        }
        return sInstance;
    }

    /**
     * Logs a Firebase event named by the caller with an empty parameter bundle, so the event name
     * is the only information it carries.
     */
    public void publishClickEvent(String event) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * A promotion tracker's event: its category, label and value are sent under the action's
     * name.
     */
    public void publishGAEvent(String category, String action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        // The event name comes from the caller, so each distinct action is counted as its own
        // Firebase event, not as a parameter value of one shared event.
        mFirebaseAnalytics.logEvent(action, bundle);
    }

    public void sendViewEvent(Activity activity, String event) {
        // Sets the Firebase current screen name for this activity; the null class override leaves
        // the screen class to the SDK's own choice.
        mFirebaseAnalytics.setCurrentScreen(activity, event, null);
    }

    public void sendHomeView() {
        // Only Criteo is told about the home view; no other SDK receives anything here.
        final HomeViewEvent homeViewEvent = new HomeViewEvent();
        criteoEventService.send(homeViewEvent);
    }

    /**
     * Reports one add-to-cart to Firebase, Facebook, MoEngage and AppsFlyer, in that order. The
     * total is item_price * quantity, computed in int and then widened; for example, price 499 and
     * quantity 3 give 1497.0. itemName must not be null, because its length is read before
     * anything is sent.
     */
    public void publishAddToCart(String item_id, String itemName, String item_category, int item_price, int quantity, String variantId, String variantValue, String cartSource, String listName) {
        // The item keys below are added on top of whatever bundle GtmTracking returns.
        Bundle productBundle = GtmTracking.getInstance().getBundle();
        productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        // Names of up to 40 characters pass unchanged; longer ones are cut to their first 39. For
        // example, a 45-character title is sent as 39 characters, while a 40-character title is
        // kept whole.
        productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName.length() <= 40 ? itemName : itemName.substring(0, 39));
        productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        productBundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        productBundle.putDouble(FirebaseAnalytics.Param.PRICE, item_price);
        productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
        productBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantValue);
        // Custom key recording where in the app the add happened, sent alongside the standard item
        // keys.
        productBundle.putString("Add_to_Cart_Source", cartSource);
        productBundle.putString(SUB_ITEM_ID, variantId);

        // The event bundle wraps the single item bundle under ITEMS. It repeats the total at event
        // level and adds the attribution values and the list the item was added from.
        Bundle bundle = new Bundle();
        bundle.putBundle(FirebaseAnalytics.Param.ITEMS, productBundle);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        bundle.putString("item_list", listName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

        // Facebook content is a one-element JSON array of id, quantity and price, sent as a
        // string. If a put throws, the trace is printed and the array may stay empty, but the
        // Facebook event is still logged.
        JSONArray fb_content = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", item_id);
            jsonObject.put("quantity", quantity);
            jsonObject.put("item_price", (double) item_price);
            fb_content.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fb_content.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item_id);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, item_category);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        // The second argument is the value Facebook sums for this event, the same int product used
        // as the Firebase VALUE.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, item_price * quantity, parameters);

        // MoEngage gets the untrimmed name and a timestamp taken at call time.
        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("quantity", quantity)
                .putAttrString("item_id", item_id)
                .putAttrString("item_name", itemName)
                .putAttrString("item_category", item_category)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", item_price)
                .putAttrString("currency", "INR");
        helper.trackEvent("add_cart", builder.build());
        // For AppsFlyer, the content type carries the full item name rather than the category, and
        // the price is the unit price, not the total.
        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.PRICE, item_price);
        afParams.put(AFInAppEventParameterName.CONTENT_ID, item_id);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, itemName);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        afParams.put(AFInAppEventParameterName.QUANTITY, quantity);
        AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_cart", afParams);
    }

    /**
     * Follows the publishAddToCart steps for a removal, but sends nothing to Facebook, and the
     * AppsFlyer event carries only the id and the name. The AppsFlyer name is limited by the
     * reversed test below, which has the same effect as the Firebase limit: 41 or more characters
     * are cut to 39.
     */
    public void publishRemoveFromCart(String item_id, String itemName, String item_category, int item_price, int quantity, String variantId, String variantValue) {
        Bundle productBundle = GtmTracking.getInstance().getBundle();
        productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName.length() <= 40 ? itemName : itemName.substring(0, 39));
        productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        productBundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        productBundle.putDouble(FirebaseAnalytics.Param.PRICE, item_price);
        productBundle.putString(SUB_ITEM_ID, variantId);
        productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
        productBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantValue);

        // Unlike the add-to-cart event, this one has no list name or cart source.
        Bundle bundle = new Bundle();
        bundle.putBundle(FirebaseAnalytics.Param.ITEMS, productBundle);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("quantity", quantity)
                .putAttrString("item_id", item_id)
                .putAttrString("item_name", itemName)
                .putAttrString("item_category", item_category)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", item_price)
                .putAttrString("currency", "INR");
        // The MoEngage event name differs from the Firebase constant name, so this action appears
        // under different names in the two tools.
        helper.trackEvent("remove_cart", builder.build());

        Map<String, Object> afParams = new HashMap<>();
        afParams.put(AFInAppEventParameterName.CONTENT_ID, item_id);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, itemName.length() > 40 ? itemName.substring(0, 39) : itemName);
        AppsFlyerLib.getInstance().trackEvent(context, "remove_from_cart", afParams);
    }

    /**
     * Reports an add-to-wishlist to Firebase, MoEngage, Facebook and AppsFlyer. The item bundle
     * here is a new Bundle rather than one from GtmTracking, and it has no brand or variant keys.
     * The value is again item_price * quantity; for example, 250 * 2 gives 500.0.
     */
    public void addToWishList(String item_id, String itemName, String item_category, int item_price, int quantity, String variantId) {
        Bundle productBundle = new Bundle();
        productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName.length() <= 40 ? itemName : itemName.substring(0, 39));
        productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        productBundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, quantity);
        productBundle.putDouble(FirebaseAnalytics.Param.PRICE, item_price);
        productBundle.putString(SUB_ITEM_ID, variantId);

        Bundle bundle = new Bundle();
        bundle.putBundle(FirebaseAnalytics.Param.ITEMS, productBundle);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, item_price * quantity);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("quantity", quantity)
                .putAttrString("item_id", item_id)
                .putAttrString("item_name", itemName)
                .putAttrString("item_category", item_category)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", item_price)
                .putAttrString("currency", "INR");
        helper.trackEvent("add_wishlist", builder.build());

        // Same one-element Facebook payload as in publishAddToCart, logged under the wishlist
        // event name.
        JSONArray fb_content = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", item_id);
            jsonObject.put("quantity", quantity);
            jsonObject.put("item_price", (double) item_price);
            fb_content.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fb_content.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item_id);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, item_category);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, item_price * quantity, parameters);

        // AppsFlyer gets the unit price, id, full name and currency, but no quantity.
        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.PRICE, item_price);
        afParams.put(AFInAppEventParameterName.CONTENT_ID, item_id);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, itemName);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_wishlist", afParams);
    }

    /**
     * Reports a wishlist removal with no price or quantity, since neither is passed in. Firebase
     * gets a literal event name, MoEngage and AppsFlyer get their own names, and Facebook gets
     * nothing.
     */
    public void removeFromWishList(String item_id, String itemName, String item_category) {
        Bundle productBundle = new Bundle();
        productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName.length() <= 40 ? itemName : itemName.substring(0, 39));
        productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

        Bundle bundle = new Bundle();
        bundle.putBundle(FirebaseAnalytics.Param.ITEMS, productBundle);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        mFirebaseAnalytics.logEvent("remove_from_wishlist", bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrString("item_id", item_id)
                .putAttrString("item_name", itemName)
                .putAttrString("item_category", item_category)
                .putAttrDate("start_date", new Date())
                .putAttrString("currency", "INR");
        helper.trackEvent("remove_wishlist", builder.build());

        Map<String, Object> afParams = new HashMap<>();
        afParams.put(AFInAppEventParameterName.CONTENT_ID, item_id);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, itemName);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        AppsFlyerLib.getInstance().trackEvent(context, "hs_remove_from_wishlist", afParams);
    }

    /**
     * Reports the start of checkout for the whole cart as step 1 to Firebase, MoEngage, Facebook
     * and AppsFlyer. One pass over cartItemList fills, in the same order, the Firebase item
     * bundles, the JSON array shared by MoEngage and Facebook, and the AppsFlyer product-id array.
     * totalAmount is used as given for every SDK and is never recomputed from the items. An empty
     * list still sends every event, with no items and a count of 0.
     */
    public void publishCheckoutStep(String orderId, List<CartItem> cartItemList, int totalAmount) {

        List<Bundle> productBundleList = new ArrayList<>();
        JSONArray fb_content = new JSONArray();
        // Sized to the list, so each product id lands at the index of its cart item; index
        // advances once per loop pass.
        String[] content_ids = new String[cartItemList.size()];

        int index = 0;
        for (CartItem cartItem : cartItemList) {

            content_ids[index] = cartItem.getProductId();
            index++;
            Bundle productBundle = GtmTracking.getInstance().getBundle();
            productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.getProductId());
            // getTitle() must not be null, or the length check throws before any event is sent for
            // the cart.
            productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getTitle().length() <= 40 ? cartItem.getTitle() : cartItem.getTitle().substring(0, 39));
            productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cartItem.getCategoryId());
            // Per-item value is price times quantity; for example, 1200 and 2 give 2400. The
            // event-level value still comes from totalAmount.
            productBundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getPrice() * cartItem.getQuantity());
            productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, cartItem.getQuantity());
            productBundle.putDouble(FirebaseAnalytics.Param.PRICE, cartItem.getPrice());
            productBundle.putString(SUB_ITEM_ID, cartItem.getCartItemId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
            productBundleList.add(productBundle);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", cartItem.getProductId());
                jsonObject.put("quantity", cartItem.getQuantity());
                jsonObject.put("item_price", (double) cartItem.getPrice());
                fb_content.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = new Bundle();
        // The cast succeeds only because productBundleList was created as an ArrayList; with
        // another List type this line would throw ClassCastException.
        bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, (ArrayList<? extends Parcelable>) productBundleList);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        // Step 1 marks the start of checkout; publishCheckoutStep1 and publishCheckoutOption both
        // report step 2.
        bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalAmount);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("checkout_step", 1)
                .putAttrJSONArray("item_list", fb_content)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", totalAmount)
                .putAttrString("currency", "INR");
        // MoEngage reuses the Firebase begin-checkout constant as its event name.
        helper.trackEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, builder.build());

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fb_content.toString());
        // The Facebook content id is the order id; product ids travel only inside the content
        // JSON.
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "CART");
        // Counts cart lines, not units: two lines with quantity 3 each give 2.
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, productBundleList.size());
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalAmount, parameters);

        Map<String, Object> afParams = new HashMap<>();
        afParams.put(AFInAppEventParameterName.PRICE, totalAmount);
        // AppsFlyer receives the whole String array as the content id. Its QUANTITY is also the
        // number of cart lines, not the sum of quantities.
        afParams.put(AFInAppEventParameterName.CONTENT_ID, content_ids);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        afParams.put(AFInAppEventParameterName.QUANTITY, cartItemList.size());
        AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", afParams);
    }

    /**
     * Builds the same item, JSON and id data as publishCheckoutStep, but reports it as step 2
     * under the name checkout_progress to Firebase, MoEngage, Facebook and AppsFlyer alike. The
     * two loops are separate copies, so a change to the item fields in one must be repeated in the
     * other to keep the reports consistent.
     */
    public void publishCheckoutStep1(String orderId, List<CartItem> cartItemList, int totalAmount) {

        List<Bundle> productBundleList = new ArrayList<>();
        JSONArray fb_content = new JSONArray();
        String[] content_ids = new String[cartItemList.size()];

        int index = 0;
        for (CartItem cartItem : cartItemList) {

            content_ids[index] = cartItem.getProductId();
            index++;
            Bundle productBundle = GtmTracking.getInstance().getBundle();
            productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.getProductId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getTitle().length() <= 40 ? cartItem.getTitle() : cartItem.getTitle().substring(0, 39));
            productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cartItem.getCategoryId());
            productBundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getPrice() * cartItem.getQuantity());
            productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, cartItem.getQuantity());
            productBundle.putDouble(FirebaseAnalytics.Param.PRICE, cartItem.getPrice());
            productBundle.putString(SUB_ITEM_ID, cartItem.getCartItemId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
            productBundleList.add(productBundle);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", cartItem.getProductId());
                jsonObject.put("quantity", cartItem.getQuantity());
                jsonObject.put("item_price", (double) cartItem.getPrice());
                fb_content.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, (ArrayList<? extends Parcelable>) productBundleList);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalAmount);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        // Firebase receives a literal name here, not a FirebaseAnalytics.Event constant.
        mFirebaseAnalytics.logEvent("checkout_progress", bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("checkout_step", 2)
                .putAttrJSONArray("item_list", fb_content)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", totalAmount)
                .putAttrString("currency", "INR");
        helper.trackEvent("checkout_progress", builder.build());

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fb_content.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "CART");
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, productBundleList.size());
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        // Facebook gets the same literal name instead of its initiated-checkout event name, with
        // totalAmount as the value to sum.
        logger.logEvent("checkout_progress", totalAmount, parameters);

        Map<String, Object> afParams = new HashMap<>();
        afParams.put(AFInAppEventParameterName.PRICE, totalAmount);
        afParams.put(AFInAppEventParameterName.CONTENT_ID, content_ids);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        afParams.put(AFInAppEventParameterName.QUANTITY, cartItemList.size());
        AppsFlyerLib.getInstance().trackEvent(context, "checkout_progress", afParams);
    }

    /**
     * Records the option chosen at step 2 together with a price, with no item data. The
     * GtmTracking bundle is used directly as the event bundle rather than wrapped under ITEMS.
     */
    public void publishCheckoutOption(String checkoutOption, int price) {

        Bundle bundle = GtmTracking.getInstance().getBundle();
        bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, checkoutOption);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SET_CHECKOUT_OPTION, bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrInt("checkout_step", 2)
                .putAttrString("checkout_option", checkoutOption)
                .putAttrDouble("value", price)
                .putAttrString("currency", "INR");
        helper.trackEvent("set_checkout", builder.build());

        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.PRICE, price);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, checkoutOption);
        // AppsFlyer stores the chosen option under content type.
        AppsFlyerLib.getInstance().trackEvent(context, "hs_initiated_checkout_2", afParams);
    }

    /**
     * Reports a completed order to Criteo, MoEngage, Firebase, Facebook and AppsFlyer, in that
     * order. Each sub-order adds one item built from its cart item. The unit price is total price
     * divided by quantity in integer arithmetic: 1000 over 3 gives 333, and a quantity of 0 throws
     * ArithmeticException before any event is sent. Order value, tax, shipping and coupon come
     * from the order's pricing, not from summing the items.
     */
    public void publishPurchase(Order order) {
        List<Bundle> productBundleList = new ArrayList<>();
        JSONArray fb_content = new JSONArray();
        // Parallel arrays for AppsFlyer: slot i holds the quantity, unit price and product id of
        // sub-order i.
        int[] quantity = new int[order.getSubOrdersList().size()];
        int[] item_price = new int[order.getSubOrdersList().size()];
        String[] product_id = new String[order.getSubOrdersList().size()];
        // The Criteo transaction is keyed by the order id and gains one basket product per
        // sub-order inside the loop. It is sent only after the loop ends.
        TransactionConfirmationEvent purchaseEvent = new TransactionConfirmationEvent(order.getOrderId());

        // getSubOrdersList() is read on every pass; the arrays above assume its size stays the
        // same during the loop.
        for (int i = 0; i < order.getSubOrdersList().size(); i++) {
            SubOrder subOrder = order.getSubOrdersList().get(i);
            CartItem cartItem = subOrder.getCartItem();
            Bundle productBundle = GtmTracking.getInstance().getBundle();
            productBundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.getProductId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getTitle().length() <= 40 ? cartItem.getTitle() : cartItem.getTitle().substring(0, 39));
            productBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cartItem.getCategoryId());
            productBundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalPrice());
            productBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            productBundle.putInt(FirebaseAnalytics.Param.QUANTITY, cartItem.getQuantity());
            productBundle.putDouble(FirebaseAnalytics.Param.PRICE, cartItem.getTotalPrice() / cartItem.getQuantity());
            productBundle.putString(SUB_ITEM_ID, cartItem.getCartItemId());
            productBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
            // A null variant becomes an empty string, so the variant key is present on every
            // purchased item.
            String variantValue = (cartItem.getValue() != null) ? cartItem.getValue() : "";
            productBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantValue);
            productBundleList.add(productBundle);

            product_id[i] = cartItem.getProductId();
            quantity[i] = cartItem.getQuantity();
            item_price[i] = cartItem.getTotalPrice() / cartItem.getQuantity();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", cartItem.getProductId());
                jsonObject.put("quantity", cartItem.getQuantity());
                jsonObject.put("item_price", (double) (cartItem.getTotalPrice() / cartItem.getQuantity()));
                fb_content.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Double.valueOf wraps the already-truncated int quotient, so Criteo sees 333.0 rather
            // than 333.33 in the example above.
            purchaseEvent.addBasketProduct(new BasketProduct(cartItem.getProductId(), Double.valueOf(cartItem.getTotalPrice() / cartItem.getQuantity()), cartItem.getQuantity()));

        }
        criteoEventService.send(purchaseEvent);

        PayloadBuilder builder = new PayloadBuilder();
        // For MoEngage the affiliation is the payment mode. Firebase instead uses a fixed brand
        // string for affiliation and sends the payment mode under its own key.
        builder.putAttrString("transaction_id", order.getOrderId())
                .putAttrString("affiliation", order.getPaymentMode())
                .putAttrJSONArray("item_list", fb_content)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", order.getPricing().getOrderGrossPrice())
                .putAttrString("currency", "INR");
        helper.trackEvent("ecommerce_purchase", builder.build());

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, (ArrayList<? extends Parcelable>) productBundleList);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, order.getOrderId());
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Homeshop18");
        bundle.putString("Payment_Mode", order.getPaymentMode());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, order.getPricing().getOrderGrossPrice());
        bundle.putDouble(FirebaseAnalytics.Param.TAX, order.getPricing().getTotalTax());
        bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, order.getTotalShipmentCharges());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        bundle.putString(FirebaseAnalytics.Param.COUPON, order.getPricing().getDiscountCouponCode());
        // Sent under a literal event name rather than a FirebaseAnalytics.Event constant.
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fb_content.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, order.getOrderId());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "PURCHASE");
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, productBundleList.size());
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        // logPurchase takes the gross price as a BigDecimal with an explicit INR currency, not the
        // value-to-sum form used by the other Facebook events here.
        logger.logPurchase(BigDecimal.valueOf(order.getPricing().getOrderGrossPrice()), Currency.getInstance("INR"), parameters);

        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.REVENUE, order.getPricing().getOrderGrossPrice());
        // The arrays go to AppsFlyer whole: REVENUE is the order gross price, while PRICE is the
        // array of per-item unit prices.
        afParams.put(AFInAppEventParameterName.CONTENT_ID, product_id);
        afParams.put(AFInAppEventParameterName.QUANTITY, quantity);
        afParams.put(AFInAppEventParameterName.PRICE, item_price);
        afParams.put(AFInAppEventParameterName.ORDER_ID, order.getOrderId());
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", afParams);
    }

    /**
     * Reports a cancelled order as a refund of totalOrderPrice to Firebase, MoEngage and
     * AppsFlyer. No item data is sent, and Facebook and Criteo receive nothing.
     */
    public void publishCancelOrder(String orderId, int totalOrderPrice) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalOrderPrice);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE_REFUND, bundle);

        PayloadBuilder builder = new PayloadBuilder();
        // MoEngage stores the order id under item_id.
        builder.putAttrString("item_id", orderId)
                .putAttrDate("start_date", new Date())
                .putAttrDouble("price", totalOrderPrice)
                .putAttrString("currency", "INR");
        helper.trackEvent("purchase_refund", builder.build());

        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.PRICE, totalOrderPrice);
        afParams.put(AFInAppEventParameterName.CONTENT_ID, orderId);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        AppsFlyerLib.getInstance().trackEvent(context, "hs_cancel_order", afParams);
    }


    /**
     * Reports a product page view to Firebase, MoEngage, Facebook, AppsFlyer and Criteo. price is
     * a boxed Double that putDouble unboxes, so a null price throws NullPointerException before
     * any event is sent. The caller's currencyCode goes to Firebase and Facebook, while AppsFlyer
     * and Criteo get INR.
     */
    public void publishProductDetails(String productId, String productName, String productBrand, Double price, String currencyCode) {
        Bundle bundle = GtmTracking.getInstance().getBundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        // The brand argument is stored under the category key and is later passed as the Facebook
        // content type.
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, productBrand);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "HomeShop18");
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "");

        Bundle mainBundle = new Bundle();
        mainBundle.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
        mainBundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        mainBundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, mainBundle);

        PayloadBuilder builder = new PayloadBuilder();
        // MoEngage receives only the id and name, with no price.
        builder.putAttrString("item_id", productId)
                .putAttrString("item_name", productName);
        helper.trackEvent(FirebaseAnalytics.Event.VIEW_ITEM, builder.build());

        JSONArray fb_content = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        //send to FB
        try {
            jsonObject.put("id", productId);
            // A view is recorded as quantity 1 in the Facebook content.
            jsonObject.put("quantity", 1);
            jsonObject.put("item_price", price);
            fb_content.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logViewedContentEventFb(productBrand, fb_content.toString(), productId, currencyCode, price);

        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.PRICE, price);
        afParams.put(AFInAppEventParameterName.CONTENT_ID, productId);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, productName);
        afParams.put(AFInAppEventParameterName.CURRENCY, "INR");
        AppsFlyerLib.getInstance().trackEvent(context, "af_content_view", afParams);

        // The Criteo product view takes the same id and price; its currency is set to INR whatever
        // currencyCode was passed.
        final ProductViewEvent productViewEvent = new ProductViewEvent(productId, price);
        productViewEvent.setCurrency(Currency.getInstance("INR"));
        criteoEventService.send(productViewEvent);


    }

    /**
     * Logs the Facebook viewed-content event with price as the value to sum. From
     * publishProductDetails, productType holds the brand and content holds the serialized
     * one-element JSON array.
     */
    private void logViewedContentEventFb(String productType, String content, String productId, String
            currencyCode, double price) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, parameters);
    }

    /**
     * Only AppsFlyer is told of sign-ups, through its standard complete-registration event
     * carrying the method as given.
     */
    public void userSignUp(String signUpMethod) {
        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.REGSITRATION_METHOD, signUpMethod);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, afParams);
    }

    /**
     * Ties the user id to MoEngage, Criteo and AppsFlyer, then logs an AppsFlyer login event with
     * no parameters. The AppsFlyer customer id is set before that event, so the event is sent with
     * the id already in place.
     */
    public void loginMoengage(String userId) {
        helper.setUniqueId(userId);
        criteoEventService.setCustomerId(userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", null);
    }

    /**
     * Logs the user out of MoEngage and sets the AppsFlyer customer id to an empty string before
     * the logout event. Only MoEngage and AppsFlyer are touched; the Criteo customer id set at
     * login is left as it was.
     */
    public void logoutMoengage() {
        helper.logoutUser();
        AppsFlyerLib.getInstance().setCustomerUserId("");
        AppsFlyerLib.getInstance().trackEvent(context, "hs_logout", null);
    }

    /**
     * Category id and name reuse the item id and item name keys in Firebase and MoEngage.
     * AppsFlyer puts the name under content type, under its own event name.
     */
    public void publishCategoryViewed(String categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, categoryId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, categoryName);
        bundle.putString(UTM_SOURCE, HS18Application.getInstance().getUtmSource());
        bundle.putString(UTM_CAMPAIGN, HS18Application.getInstance().getUtmCampaign());
        mFirebaseAnalytics.logEvent("view_category", bundle);

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrString("item_id", categoryId)
                .putAttrString("item_name", categoryName);
        helper.trackEvent("view_category", builder.build());

        Map<String, Object> afParams = new HashMap<String, Object>();
        afParams.put(AFInAppEventParameterName.CONTENT_ID, categoryId);
        afParams.put(AFInAppEventParameterName.CONTENT_TYPE, categoryName);
        AppsFlyerLib.getInstance().trackEvent(context, "hs_category_view", afParams);
    }

    /**
     * Passes the referrer to Criteo as the Google referrer of an app launch event; no other SDK is
     * called.
     */
    public void trackInstall(String referrer) {
        final AppLaunchEvent appLaunchEvent = new AppLaunchEvent();
        appLaunchEvent.setGoogleReferrer(referrer);
        criteoEventService.send(appLaunchEvent);
    }

    /**
     * Wraps the deeplink string in a Criteo deeplink event, unchanged.
     */
    public void trackDeeplink(String deeplink) {
        final DeeplinkEvent deeplinkEvent = new DeeplinkEvent(deeplink);
        criteoEventService.send(deeplinkEvent);
    }

    /**
     * Sends Criteo a basket view with one product per cart line, using the item price and
     * quantity. An empty list still sends the event, with no products.
     */
    public void publishCartView(List<CartItem> cartItemList) {
        final BasketViewEvent basketViewEvent = new BasketViewEvent();
        for (CartItem cartItem : cartItemList) {
            BasketProduct basketProduct = new BasketProduct(cartItem.getProductId(), Double.valueOf(cartItem.getPrice()), cartItem.getQuantity());
            basketViewEvent.addBasketProduct(basketProduct);
        }
        criteoEventService.send(basketViewEvent);
    }

    /**
     * Forwards the caller's list of Criteo products, unchanged, inside a product-list view event.
     */
    public void trackProductList(List<Product> productList) {
        ProductListViewEvent pl = new ProductListViewEvent();
        pl.setProductList(productList);
        criteoEventService.send(pl);
    }
}
