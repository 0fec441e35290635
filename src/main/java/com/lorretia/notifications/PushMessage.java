/*
 * Parses push notification payloads. getNotificationContent copies display and id fields from a
 * string map into a NotificationContent. Both getPushType overloads turn the "type" value into a
 * PushMessageType. getPushNotificationParameters and getPushNotificationFromExtras use that type
 * to pick a "value" and a "name" (plus category extras) from the intent extras or from a Bundle.
 * The class keeps no state: every member is a constant or works only on its arguments.
 */
package com.lorretia.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.fragments.ProductDetailFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser for Push Notifications Messages
 */
public class PushMessage {

    /**
     * Keys read from the payload map by getNotificationContent; ORDER_ID, PRODUCT_ID and
     * OFFER_PROMO_CODE are also read from bundles when building parameters.
     */
    private static final String DETAIL = "detail";
    private static final String SUMMARY = "summary";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    private static final String BADGE = "badge";
    private static final String ORDER_ID = "orderId";
    private static final String ORDER_STATUS = "order_status";
    private static final String OFFER_PROMO_CODE = "promoCode";
    private static final String OFFER_PROMO_IMAGE_URL = "imageUrl";
    /**
     * Unlike the key constants above, these and the page-type constants below are values of the
     * TYPE field, compared case-insensitively.
     */
    private static final String VALUE_OFFER = "offer";
    private static final String VALUE_APP_UPDATE = "app_update";
    private static final String CAT_ID = "catId";

    private static final String LIVE_ON_TV_PAGE_TYPE = "live_tv";
    private static final String OFFER_PAGE_TYPE = "offer_page";
    private static final String CART_PAGE_TYPE = "cart_page";

    private static final String CAT_SUB_PAGE_TYPE = "cat_page";
    private static final String WEB_PAGE_TYPE = "web";
    private static final String PDP_TYPE = "pdp";
    private static final String PRODUCT_ID = "productId";
    private static final String WEB_URL = "url";
    private static final String TYPE = "type";

    /**
     * Public because they are also the keys of the category name and keyword entries in the
     * returned parameter maps.
     */
    public static final String CAT_NAME = "catName";
    public static final String CAT_KEYWORD = "catKeyword";


    /**
     * Every field goes through getValueFromMap, so a missing key becomes "" and never null; for
     * example, a map holding only a title yields "" for message, badge, orderId and the rest. The
     * TYPE entry is not read here.
     */
    public NotificationContent getNotificationContent(Map<String, String> data) {
        String title = getValueFromMap(TITLE, data);
        String message = getValueFromMap(MESSAGE, data);
        String summary = getValueFromMap(SUMMARY, data);
        String detail = getValueFromMap(DETAIL, data);
        String badge = getValueFromMap(BADGE, data);
        String orderId = getValueFromMap(ORDER_ID, data);
        String promoCode = getValueFromMap(OFFER_PROMO_CODE, data);
        String promoImageUrl = getValueFromMap(OFFER_PROMO_IMAGE_URL, data);
        String productId = getValueFromMap(PRODUCT_ID, data);

        // The constructor takes the five display fields; the order, promo and product ids are set
        // afterwards.
        NotificationContent notificationContent = new NotificationContent(title, message, summary, detail, badge);
        notificationContent.setOrderId(orderId);
        notificationContent.setPromoCode(promoCode);
        notificationContent.setPromoImageUrl(promoImageUrl);
        notificationContent.setProductId(productId);

        return notificationContent;
    }


    /**
     * Compares the "type" extra without regard to case, so "PDP" or "pdp" both give PDP. A null or
     * empty value gives IGNORE, and an unmatched one such as "promo" gives OTHER. TV_REMINDER is
     * never returned here.
     */
    public static PushMessageType getPushType(Intent pushMsgIntent) {
        String type = pushMsgIntent.getStringExtra(TYPE);
        if (type == null || type.length() == 0) {
            return PushMessageType.IGNORE;
        }

        if (type.equalsIgnoreCase(ORDER_STATUS)) {
            return PushMessageType.ORDER_STATUS;
        } else if (type.equalsIgnoreCase(VALUE_APP_UPDATE)) {
            return PushMessageType.APP_UPDATE;
        } else if (type.equalsIgnoreCase(VALUE_OFFER)) {
            return PushMessageType.OFFER;
        } else if (type.equalsIgnoreCase(PDP_TYPE)) {
            return PushMessageType.PDP;
        } else if (type.equalsIgnoreCase(OFFER_PAGE_TYPE)) {
            return PushMessageType.OFFER_PAGE;
        } else if (type.equalsIgnoreCase(CART_PAGE_TYPE)) {
            return PushMessageType.CART;
        } else if (type.equalsIgnoreCase(LIVE_ON_TV_PAGE_TYPE)) {
            return PushMessageType.LIVE_ON_TV;
        } else if (type.equalsIgnoreCase(CAT_SUB_PAGE_TYPE)) {
            return PushMessageType.CAT_SUB_PAGE;
        } else if (type.equalsIgnoreCase(WEB_PAGE_TYPE)) {
            return PushMessageType.WEB_PAGE;
        } else {
            return PushMessageType.OTHER;
        }
    }

    /**
     * Uses the same mapping as the Intent overload, read from a map. A change to one chain needs
     * the matching change in the other to keep both in agreement.
     */
    public static PushMessageType getPushType(Map<String, String> extras) {
        String type = extras.get(TYPE);
        if (type == null || type.length() == 0) {
            return PushMessageType.IGNORE;
        }

        if (type.equalsIgnoreCase(ORDER_STATUS)) {
            return PushMessageType.ORDER_STATUS;
        } else if (type.equalsIgnoreCase(VALUE_APP_UPDATE)) {
            return PushMessageType.APP_UPDATE;
        } else if (type.equalsIgnoreCase(VALUE_OFFER)) {
            return PushMessageType.OFFER;
        } else if (type.equalsIgnoreCase(PDP_TYPE)) {
            return PushMessageType.PDP;
        } else if (type.equalsIgnoreCase(OFFER_PAGE_TYPE)) {
            return PushMessageType.OFFER_PAGE;
        } else if (type.equalsIgnoreCase(CART_PAGE_TYPE)) {
            return PushMessageType.CART;
        } else if (type.equalsIgnoreCase(LIVE_ON_TV_PAGE_TYPE)) {
            return PushMessageType.LIVE_ON_TV;
        } else if (type.equalsIgnoreCase(CAT_SUB_PAGE_TYPE)) {
            return PushMessageType.CAT_SUB_PAGE;
        } else if (type.equalsIgnoreCase(WEB_PAGE_TYPE)) {
            return PushMessageType.WEB_PAGE;
        } else {
            return PushMessageType.OTHER;
        }
    }

    private String getValueFromIntent(String key, Intent intent) {
        String s = intent.getStringExtra(key);
        return s == null ? "" : s;
    }

    /**
     * TV_REMINDER is not produced by either getPushType; ReminderService passes it directly for
     * local show reminders.
     */
    public enum PushMessageType {
        OFFER, ORDER_STATUS, APP_UPDATE, TV_REMINDER, IGNORE, OTHER, PDP, OFFER_PAGE, CART, LIVE_ON_TV, CAT_SUB_PAGE, WEB_PAGE
    }

    /**
     * Replaces a missing key with "", so NotificationContent is not given null.
     */
    private String getValueFromMap(String key, Map<String, String> valueMap) {
        String s = valueMap.get(key);
        return s == null ? "" : s;
    }

    /**
     * Returns an empty map when the intent has no extras, or when the type is IGNORE, OTHER or
     * APP_UPDATE, because the switch has no case for these. "value" holds an id, URL or view
     * label, and "name" holds the target screen. Bundle.getString gives null for an absent key, so
     * "value" may be null.
     */
    public static Map<String, String> getPushNotificationParameters(Intent intent) {
        Map<String, String> param = new HashMap<>();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            switch (getPushType(intent)) {

                // OFFER_PAGE falls through to OFFER, so both read the promo code and map to
                // "promotion_view".
                case OFFER_PAGE:
                case OFFER: {
                    param.put("value", bundle.getString(OFFER_PROMO_CODE));
                    param.put("name", "promotion_view");
                    break;
                }

                case PDP: {
                    param.put("value", bundle.getString(PRODUCT_ID));
                    // For PDP and ORDER_STATUS, "name" is the fully qualified class name of the
                    // screen to open.
                    param.put("name", ProductDetailFragment.class.getName());
                    break;
                }

                case ORDER_STATUS: {
                    param.put("value", bundle.getString(ORDER_ID));
                    param.put("name", OrdersActivity.class.getName());
                    break;
                }

                case CART: {
                    param.put("value", "cart_view");
                    param.put("name", "cart_view");
                    break;
                }

                case LIVE_ON_TV: {
                    param.put("value", "live_on_tv_view");
                    param.put("name", "live_on_tv_view");
                    break;
                }

                case CAT_SUB_PAGE: {
                    param.put("value", bundle.getString(CAT_ID));
                    param.put("name", "cat_view");
                    // A default of "" means the name and keyword entries are never null, unlike
                    // "value".
                    param.put(CAT_NAME, bundle.getString(CAT_NAME, ""));
                    param.put(CAT_KEYWORD, bundle.getString(CAT_KEYWORD, ""));
                    break;
                }

                case WEB_PAGE: {
                    param.put("value", bundle.getString(WEB_URL));
                    param.put("name", "web");
                    break;
                }
            }
        }
        return param;
    }

    /**
     * Builds the same map as getPushNotificationParameters, but from a Bundle; a null bundle gives
     * an empty map.
     */
    public static Map<String, String> getPushNotificationFromExtras(Bundle bundle) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> map = new HashMap<>();

        if (bundle != null) {
            // Copies the type into a one-entry map so the Map overload can classify it; an absent
            // type is stored as null and gives IGNORE.
            map.put("type", bundle.getString("type"));

            switch (getPushType(map)) {

                case OFFER_PAGE:
                case OFFER: {
                    params.put("value", bundle.getString(OFFER_PROMO_CODE));
                    params.put("name", "promotion_view");
                    break;
                }

                case PDP: {
                    params.put("value", bundle.getString(PRODUCT_ID));
                    params.put("name", ProductDetailFragment.class.getName());
                    break;
                }

                case ORDER_STATUS: {
                    params.put("value", bundle.getString(ORDER_ID));
                    params.put("name", OrdersActivity.class.getName());
                    break;
                }

                case CART: {
                    params.put("value", "cart_view");
                    params.put("name", "cart_view");
                    break;
                }

                case LIVE_ON_TV: {
                    params.put("value", "live_on_tv_view");
                    params.put("name", "live_on_tv_view");
                    break;
                }

                case CAT_SUB_PAGE: {
                    params.put("value", bundle.getString(CAT_ID));
                    params.put("name", "cat_view");
                    params.put(CAT_NAME, bundle.getString(CAT_NAME, ""));
                    params.put(CAT_KEYWORD, bundle.getString(CAT_KEYWORD, ""));
                    break;
                }

                case WEB_PAGE: {
                    params.put("value", bundle.getString(WEB_URL));
                    params.put("name", "web");
                    break;
                }
            }
        }
        return params;
    }
}
