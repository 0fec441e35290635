package com.lorretia.cart;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Order;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CartService class
 * <p>
 * The service class will be responsible for interactions
 * between Cart modules and Network. It will internally handle
 * request creation/parsing parts
 * We will create one instance of this class and use it in
 * activities/fragment in order to save resources
 * Any class that wants to use this class has to get the instance via
 * getInsatnce method
 */

public class CartService {

    /**
     * Instance of the class follows the standard
     * singleton for efficiency
     */
    private static CartService sInstance;

    /**
     * Service instance
     */
    private final ParserService mParserService = ParserService.getInstance();

    /**
     * Http service instance
     */
    private final HttpService mHttpService = HttpService.getInstance();

    /**
     * configuration
     */
    private final IConfiguration mConfiguration = AppConfig.getCurrentConfiguration();

    /**
     * returns the instance of CartService
     *
     * @return {@link CartService} instance
     */
    public static CartService getInstance() {
        // Created on the first call, then the same instance is returned.
        if (sInstance == null) {
            sInstance = new CartService();
        }
        return sInstance;
    }

    /**
     * Ensure that no one creates an instance
     */
    private CartService() {

    }

    /**
     * Adds an item to cart
     *
     * @param itemId
     * @param price
     * @param quantity
     * @param dataSource
     * @param clevertapUrlParam
     * @return {@link CartResponse}
     */
    public CartResponse addToCart(String itemId, int price, int quantity, String dataSource, String clevertapUrlParam) {
        //get cart item url
        String url = mConfiguration.getAddToCartUrl(clevertapUrlParam);
        //prepare the parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("itemId", itemId);
        parameters.put("price", String.valueOf(price));
        parameters.put("itemQty", String.valueOf(quantity));
        parameters.put("dataSource", dataSource);
        parameters.put("submit", "submit");


        //call the addcartitem Url
        HttpResponse httpResponse = mHttpService.post(url, parameters);
        // On a non-OKAY status an empty CartResponse is returned instead of parsing, so callers
        // get an object, not null.
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mParserService.parseCartResponse(httpResponse);
        } else {
            return new CartResponse();
        }
    }

    /**
     * Quick buy.
     *
     * @param itemId
     * @param price
     * @param quantity
     * @param dataSource
     * @param clevertapUrlParam
     * @param isTos
     * @return
     */
    public Order quickBuy(String itemId, int price, int quantity, String dataSource, String clevertapUrlParam, boolean isTos) {
        //get quick buy url
        String url = mConfiguration.getQuickBuyUrl(clevertapUrlParam);
        //prepare the parameters
        Map<String, String> parameters = new HashMap<>();


        parameters.put("itemId", itemId);
        parameters.put("price", String.valueOf(price));
        parameters.put("itemQty", String.valueOf(quantity));
        parameters.put("dataSource", dataSource);


        //call the quick buy Url
        HttpResponse httpResponse = mHttpService.post(url, parameters, isTos);
        // On a non-OKAY status an empty Order is returned rather than null.
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mParserService.parseQuickCartResponse(httpResponse);
        } else {
            return new Order();
        }
    }

    /**
     * Quick buy with a coupon code.
     *
     * @param itemId
     * @param price
     * @param quantity
     * @param promoCode
     * @param dataSource
     * @param clevertapUrlParam
     * @param isTos
     * @return
     */
    public Order quickBuy(String itemId, int price, int quantity, String promoCode, String dataSource, String clevertapUrlParam, boolean isTos) {
        //get quick buy url
        String url = mConfiguration.getQuickBuyUrl(clevertapUrlParam);
        //prepare the parameters
        Map<String, String> parameters = new HashMap<>();


        parameters.put("itemId", itemId);
        parameters.put("price", String.valueOf(price));
        parameters.put("itemQty", String.valueOf(quantity));
        // This is the only field that differs from the quickBuy overload without a coupon.
        parameters.put("couponCode", promoCode);
        parameters.put("dataSource", dataSource);


        //call the quick buy Url
        HttpResponse httpResponse = mHttpService.post(url, parameters, isTos);
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mParserService.parseQuickCartResponse(httpResponse);
        } else {
            return new Order();
        }
    }


    public CartResponse getCart() {
        String url = mConfiguration.getCartUrl();
        HttpResponse httpResponse = mHttpService.get(url);
        // Unlike addToCart, the response is parsed whatever its status.
        return mParserService.parseCartResponse(httpResponse);
    }


    /**
     * @param itemIds       : all item-Id's to be edited
     * @param cartItemQuant : Quantities corresponding to item-Id's
     * @return : Response is success or error
     * @description: uses All parameters to call edit cart API and parses the response
     */
    public CartResponse editCart(List<String> itemIds, List<String> cartItemQuant) {
        String url = mConfiguration.getEditCartUrl();
        Map<String, String> parameters = new HashMap<>();
        // Items are packed into one field; see editCarthelper for the format.
        parameters.put("itemNewQty", editCarthelper(itemIds, cartItemQuant));

        HttpResponse httpResponse = mHttpService.post(url, parameters);

        return mParserService.parseCartResponse(httpResponse);
    }

    // Helper function for editCart
    private String editCarthelper(List<String> itemIds, List<String> cartItemQuant) {
        StringBuilder sb = new StringBuilder();
        // Pairs are written as "id:qty", joined by "##", with "&" after the last. For example, ids
        // [11, 12] and quantities [1, 3] give "11:1##12:3&". An empty list gives "". cartItemQuant
        // needs at least as many entries as itemIds.
        for (int itemId = 0; itemId < itemIds.size(); itemId++) {
            if (itemId == itemIds.size() - 1) {
                sb.append(itemIds.get(itemId) + ":" + cartItemQuant.get(itemId));
                sb.append("&");
            } else {
                sb.append(itemIds.get(itemId) + ":" + cartItemQuant.get(itemId));
                sb.append("##");
            }
        }
        return sb.toString();
    }

    public int getCartCount() {
        String url = mConfiguration.getCartCountUrl();
        HttpResponse httpResponse = mHttpService.get(url);


        return mParserService.parseCartCountResponse(httpResponse).getCartCount();
    }

    public CartResponse deleteCartItem(String itemId) {
        String url = mConfiguration.getRemovecartItem();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("itemId", itemId);
        parameters.put("submit", "submit");
        HttpResponse httpResponse = mHttpService.post(url, parameters);
        return mParserService.parseCartResponse(httpResponse);

    }

    public CartResponse deleteMultipleCartItems(List<String> cartItemIds) {
        final String CART_ITEM_ID = "cartItemId";

        List<JSONObject> jsonObjectList = new ArrayList<>();
        for (String itemId : cartItemIds) {
            JSONObject cartItemIdjsonObject = new JSONObject();
            try {
                // Ids are trimmed and sent as numbers. An id that does not parse is skipped with a
                // printed stack trace, and the rest are still sent.
                Long cartItemIdLong = Long.valueOf(itemId.trim());
                cartItemIdjsonObject.put(CART_ITEM_ID, cartItemIdLong);
                jsonObjectList.add(cartItemIdjsonObject);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        // The array looks like [{"cartItemId":123},{"cartItemId":456}]. If every id was skipped,
        // "[]" is posted.
        JSONArray jsonObject = new JSONArray(jsonObjectList);
        final String BAG_LINE_ITEM = "cartLineItems";

        String url = mConfiguration.getRemoveMultipleCartItems();
        Map<String, String> parameters = new HashMap<>();
        parameters.put(BAG_LINE_ITEM, jsonObject.toString());

        HttpResponse httpResponse = mHttpService.post(url, parameters);
        return mParserService.parseCartResponse(httpResponse);
    }

    public String getPromoCode(List<CartItem> cartItemList) {
        String promoCode = "";
        for (CartItem cartItem : cartItemList) {
            // Products are checked in list order and the first non-empty code wins. An empty list
            // returns "".
            promoCode = HS18Application.getKeyValueTable().get(cartItem.getProductId());

            if (!promoCode.equalsIgnoreCase(""))
                break;
        }
        return promoCode;

    }
}
