/*
 * Sends checkout operations as POST requests built from string maps and turns the responses into
 * Order objects or coupon lists. One lazily created instance holds the HTTP service, the parser
 * and the configuration taken at construction. Each request method reads its endpoint URL from
 * that configuration, fills a fresh map, posts it and passes the response to the parser. Most
 * order-changing requests also carry a fixed submit field. Quantity edits are packed into a single
 * field by a helper.
 */
package com.lorretia.checkout;

import android.text.TextUtils;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.Address;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.Order;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutService {

    /**
     * Created by the first getInstance call and returned unchanged on every later call.
     */
    private static CheckoutService sInstance;

    private final HttpService mHttpService;
    private final ParserService mParserService;
    private final IConfiguration mConfiguration;

    /* Constants */
    private static final String CARTID = "cartId";
    /**
     * POST field names used by the request methods; SUBMIT serves as both key and value of the
     * submit field.
     */
    private static final String ORDER_ID = "orderId";
    private static final String ITEMIDS_WITH_QUANTITY = "itemIdsWithQuantity";
    private static final String PROMO_CODE = "promoCode";
    private static final String ADDRESS_ID = "addressId";
    private static final String SUBMIT = "submit";
    private static final String BRAND = "brand";
    private static final String ITEMID = "itemId";
    private static final String ZIPCODE = "zipCode";
    private static final String COUNTRY_ID = "country.id";
    private static final String COUPON_CODE = "couponCode";

    public static CheckoutService getInstance() {
        if (sInstance == null) {
            sInstance = new CheckoutService();
        }
        return sInstance;
    }

    /**
     * Collaborators are fetched once, so this instance keeps the configuration object that was
     * current when it was created.
     */
    private CheckoutService() {
        mParserService = ParserService.getInstance();
        mHttpService = HttpService.getInstance();
        mConfiguration = AppConfig.getCurrentConfiguration();
    }

    /**
     * Requests the order for a cart. The promo code is added only when non-null and non-empty:
     * null or "" sends just cartId and submit.
     */
    public Order getOrder(String cartId, String promoCode) {
        String url = mConfiguration.getCheckOutUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(CARTID, cartId);
        if (promoCode != null && !promoCode.equals("")) {
            postData.put(PROMO_CODE, promoCode);
        }
        postData.put(SUBMIT, SUBMIT);

        HttpResponse response = mHttpService.post(url, postData);

        return mParserService.parseOrderItem(response);
    }

    /**
     * Posts the cart id with a fixed brand field and has the parser turn the response into a
     * coupon list.
     */
    public List<Coupon> getDeals(String cartId) {
        String url = mConfiguration.getDealsUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(CARTID, cartId);
        postData.put(BRAND, "HS18");

        HttpResponse response = mHttpService.post(url, postData);
        return mParserService.getCheckoutDeals(response);
    }

    /**
     * Same as the two-argument getOrder plus a coupon code, which is added only when
     * TextUtils.isEmpty is false, so null and "" are both left out.
     */
    public Order getOrder(String cartId, String promoCode,
                          String couponCode) {
        String url = mConfiguration.getCheckOutUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(CARTID, cartId);
        if (promoCode != null && !promoCode.equals("")) {
            postData.put(PROMO_CODE, promoCode);
        }
        if (!TextUtils.isEmpty(couponCode)) {
            postData.put(COUPON_CODE, couponCode);
        }

        postData.put(SUBMIT, SUBMIT);

        HttpResponse response = mHttpService.post(url, postData);

        return mParserService.parseOrderItem(response);
    }

    /**
     * Unlike getOrder, the promo code is put into the map unconditionally, even when null or
     * empty.
     */
    public Order applyDiscount(String OrderId, String promoCode) {
        String url = mConfiguration.getDiscountUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(ORDER_ID, OrderId);
        postData.put(PROMO_CODE, promoCode);
        postData.put(SUBMIT, SUBMIT);
        HttpResponse response = mHttpService.post(url, postData);
        return mParserService.parseOrderItem(response);
    }

    /**
     * Posts only the order id and the submit field to the undo-discount endpoint.
     */
    public Order undoDiscount(String OrderId) {
        String url = mConfiguration.getUndoDiscountUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(ORDER_ID, OrderId);
        postData.put(SUBMIT, SUBMIT);
        HttpResponse response = mHttpService.post(url, postData);
        return mParserService.parseOrderItem(response);
    }

    /**
     * Sends the chosen address's id, zip code and first name along with a fixed country value.
     * promoCode must be non-null because trim is called on it, and a blank one is left out.
     */
    public Order setShippingAddress(String orderId, Address address,
                                    String promoCode) {
        String editCheckoutShippingAddressUrl = mConfiguration
                .getEditCheckoutShippingAddressUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(ORDER_ID, orderId);
        postData.put(ADDRESS_ID, address.getAddressId());
        postData.put(ZIPCODE, address.getZipCode());
        postData.put("firstName", address.getFirstName());
        if (promoCode.trim().length() > 0)
            postData.put(PROMO_CODE, promoCode);
        postData.put(COUNTRY_ID, "40108");
        postData.put(SUBMIT, SUBMIT);
        HttpResponse response = mHttpService.post(editCheckoutShippingAddressUrl, postData);
        return mParserService.parseOrderItem(response);
    }

    /**
     * Always posts to the billing-address edit URL with the full address form and no submit field.
     * City and state go as ids, and isDefault is sent as the text true or false.
     */
    public Order updateAddress(String orderId,
                               boolean isBilling, String addressId,
                               boolean isDefault, String titleId, String firstName, String lastName,
                               String emailId, String mobile, String address, String zipCode, String city,
                               String state, String country) {
        String editCheckoutBillingAddressUrl = mConfiguration.getEditCheckoutBillingAddressUrl();

        Map<String, String> postData = new HashMap<String, String>();
        if (isDefault) {
            postData.put("isDefault", "true");
        } else {
            postData.put("isDefault", "false");
        }
        postData.put(ORDER_ID, orderId);
        postData.put(ADDRESS_ID, addressId);
        postData.put("firstName", firstName);
        postData.put("lastName", lastName);
        postData.put("title.id", titleId);
        postData.put("emailId", emailId);
        postData.put("mobile", mobile);
        postData.put("addressLine1", address);
        postData.put("state.id", state);
        postData.put("city.id", city);
        postData.put("zipCode", zipCode);
        postData.put(COUNTRY_ID, country);
        HttpResponse response = mHttpService.post(editCheckoutBillingAddressUrl, postData);
        return mParserService.parseOrderItem(response);
    }

    /* Set address in the checkout orders */
    public Order setAddress(String orderId, boolean isBilling,
                            String titleId, String firstName, String lastName, String emailId,
                            String mobile, String address, String zipCode, String city,
                            String state, String country) {

        // isBilling picks between the add-billing and add-shipping endpoints. The form is
        // otherwise identical, with isDefault always false and no address id.
        String setAddressUrl = isBilling ? mConfiguration.getAddCheckoutBillingAddressUrl() : mConfiguration.getAddCheckoutShippingAddressUrl();

        Map<String, String> postData = new HashMap<String, String>();
        postData.put("isDefault", "false");
        postData.put(ORDER_ID, orderId);
        postData.put("firstName", firstName);
        postData.put("lastName", lastName);
        postData.put("title.id", titleId);
        postData.put("emailId", emailId);
        postData.put("mobile", mobile);
        postData.put("addressLine1", address);
        postData.put("state.id", state);
        postData.put("city.id", city);
        postData.put("zipCode", zipCode);
        postData.put(COUNTRY_ID, country);
        HttpResponse response = mHttpService.post(setAddressUrl, postData);
        return mParserService.parseOrderItem(response);
    }

    /**
     * Changes quantities in one request: the two lists are paired by index and packed into the
     * itemIdsWithQuantity field.
     */
    public Order edit(String orderId, String cartId,
                      List<String> mOrderEditcartList,
                      List<String> mOrderEditQunatityList) {

        String mEditcheckoutUrl = mConfiguration.getEditCheckoutUrl();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(ORDER_ID, orderId);
        postData.put(CARTID, cartId);
        postData.put(ITEMIDS_WITH_QUANTITY, editCarthelper(
                mOrderEditcartList, mOrderEditQunatityList));
        postData.put(SUBMIT, SUBMIT);

        HttpResponse response = mHttpService.post(mEditcheckoutUrl, postData);
        return mParserService.parseOrderItem(response);

    }

    /**
     * Removes one item by its id, sending the order and cart ids along with it.
     */
    public Order deleteItem(String orderId, String cartId, String itemId) {
        String getDeleteCheckoutItemUrl = mConfiguration.getRemoveCheckoutItemUrl();

        Map<String, String> postData = new HashMap<String, String>();
        postData.put(ORDER_ID, orderId);
        postData.put(CARTID, cartId);
        postData.put(ITEMID, itemId);
        postData.put(SUBMIT, SUBMIT);
        HttpResponse response = mHttpService.post(getDeleteCheckoutItemUrl,
                postData);
        return mParserService.parseOrderItem(response);

    }

    /**
     * Joins pairs as id:qty with ## between them and & after the last one: [a, b] with [1, 2]
     * gives a:1##b:2&, and empty lists give "". qty needs at least as many entries as itemId, or
     * get throws IndexOutOfBoundsException.
     */
    private String editCarthelper(List<String> itemId, List<String> qty) {

        StringBuilder sData = new StringBuilder();
        for (int i = 0; i < itemId.size(); i++) {
            if (i == itemId.size() - 1) {
                sData.append(itemId.get(i) + ":" + qty.get(i));
                sData.append("&");
            } else {
                sData.append(itemId.get(i) + ":" + qty.get(i));
                sData.append("##");
            }
        }
        return sData.toString();
    }
}
