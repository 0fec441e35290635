/*
 * Keeps the wish list in step with the server and holds a local copy in a file whose writes are
 * throttled by an EventLimiter. storeWishList records the newest list, marks a save as pending and
 * schedules the limiter; the limiter task clears the flag and writes whatever list is current when
 * it runs. getWishListResponse reloads from the file only when no save is pending, so a newer
 * unsaved list in memory is not replaced by older file contents. Adding, removing and cart moves
 * build form fields or JSON arrays, POST them to the URL chosen for the operation type, and parse
 * the reply.
 */
package com.lorretia.services;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.application.IConfiguration;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.WishList;
import com.lorretia.entities.WishListItem;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.services.scheduler.EventLimiter;
import com.lorretia.storage.filesystem.FileSystem;
import com.lorretia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListService {
    private static final String LOG_TAG = "WISH_LIST_DATA_SERVICE";
    private static final String PRODUCT_INPUT = "productInput";
    private static final String KEY_PRODUCT_ITEM_INPUT = "productItemInput";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_ITEM_ID = "itemId";
    private static final String DEFAULT_QUANTITY = "1";
    private final long EventFiringRate = 1000;
    private final IConfiguration mConfiguration;
    private final HttpService mHttpService;
    private final ParserService mParserService;
    private final FileSystem mFileSystem;
    private final EventLimiter mStoreDataEventLimiter;
    private WishList mWishListResponseForStorage;
    /**
     * Declared volatile so a change made on one thread, such as the limiter task clearing it, is
     * visible to reads on other threads.
     */
    private volatile boolean mSavePending;
    private final String DATA_FILE_NAME = "HS18WishListData";
    private static final String KEY_PRICE = "price";
    private static final String KEY_ITEM_QTY = "itemQty";

    private static WishListService sInstance;

    private WishListService() {
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
        mFileSystem = HS18Application.getFileSystem();
        // The task reads mWishListResponseForStorage when it runs, not when it was scheduled, so
        // it writes the latest stored list.
        mStoreDataEventLimiter = new EventLimiter(new Runnable() {
            @Override
            public void run() {
                mSavePending = false;
                saveIntoFile(mWishListResponseForStorage);
            }
        }, EventFiringRate);
    }

    public static WishListService getInstance() {
        if (sInstance == null) {
            sInstance = new WishListService();
        }
        return sInstance;
    }

    /**
     * With isForceNetworkFlag false, or with no CONNECTED network, the local copy is returned and
     * no request is made.
     */
    public WishListResponse getWishListResponse(boolean isForceNetworkFlag) {
        // While a save is pending, the in-memory list is newer than the file, so reading the file
        // here would bring back stale data.
        if (!mSavePending) {
            mWishListResponseForStorage = getStoredWishList();
        }

        if (!isForceNetworkFlag || !HS18Application.getNetworkStateManager()
                .getNetworkState().equals(NetworkStateManager.NetworkState.CONNECTED)) {
            return new WishListResponse(mWishListResponseForStorage);
        }

        // Local items flagged for sync are pushed with an ADD first, and the reply to that ADD is
        // returned instead of a separate view fetch.
        List<WishListItem> notSyncWishListItemList = getNonSyncWishListItemList();
        if (notSyncWishListItemList.size() > 0) {
            return getUpdateResponse(notSyncWishListItemList,WishListOperationType.ADD);
        } else {
            String url = mConfiguration.getWishListViewUrl();
            HttpResponse httpResponse = mHttpService.get(url);
            return mParserService.getWishListViewResponse(httpResponse);
        }
    }

    private List<WishListItem> getNonSyncWishListItemList() {
        List<WishListItem> unSyncItems = new ArrayList<>();
        // Reads the shared in-memory list, which getWishListResponse has already loaded from the
        // file when no save was pending.
        List<WishListItem> itemsList = mWishListResponseForStorage.getWishListItems();
        for (WishListItem item : itemsList) {
            if (item.IsSyncNeeded()) {
                unSyncItems.add(item);
            }
        }
        return unSyncItems;
    }

    /**
     * Wrapping the single item in a list lets it share the batch request path.
     */
    public WishListResponse performAddOrRemove(WishListItem wishListItem, WishListOperationType addOrRemove) {
        List<WishListItem> wishListItems = new ArrayList<>();
        wishListItems.add(wishListItem);
        return getUpdateResponse(wishListItems,addOrRemove);
    }

    private WishListResponse getUpdateResponse(List<WishListItem> wishListItems, WishListOperationType operationType) {
        Map<String, String> requestParams = getInputParams(wishListItems,operationType);
        String url = getWishListApiUrl(operationType);
        HttpResponse httpResponse = mHttpService.post(url, requestParams);
        return mParserService.getWishListViewResponse(httpResponse);
    }

    /**
     * ADD sends a JSON array under productItemInput, and REMOVE sends one under productInput.
     * Every other type sends only the first item's trimmed productId; for example, ADD with ids P1
     * and P2 gives [{"productId":"P1"},{"productId":"P2"}].
     */
    private Map<String, String> getInputParams(List<WishListItem> wishListItems, WishListOperationType operationType) {
        Map<String, String> requestParams = new HashMap<>();
        if(operationType.equals(WishListOperationType.ADD)) {
            requestParams.put(KEY_PRODUCT_ITEM_INPUT, convertToJson(wishListItems));
        } else if(operationType.equals(WishListOperationType.REMOVE)) {
            requestParams.put(PRODUCT_INPUT, convertToJson(wishListItems));
        } else {
            // An empty list here would throw IndexOutOfBoundsException from get(0).
            requestParams.put(KEY_PRODUCT_ID, wishListItems.get(0).getProductId().trim());
        }
        return requestParams;
    }

    /**
     * Each object carries only the product id; an item whose put throws is logged and left out of
     * the array.
     */
    private String convertToJson(List<WishListItem> wishListItems) {
        JSONArray wishListItemJsonArray = new JSONArray();
        for (WishListItem wishListItem : wishListItems) {
            JSONObject productJson = new JSONObject();
            try {
                productJson.put(KEY_PRODUCT_ID, wishListItem.getProductId());
                wishListItemJsonArray.put(productJson);
            } catch (JSONException e) {
                LogUtil.getInstance().logE(LOG_TAG, "Error in getItemsJson()", e);
            }
        }
        return wishListItemJsonArray.toString();
    }

    /**
     * Sends the product id, the item id, the selling price as a string and a quantity of "1" to
     * the URL for the given move type.
     */
    public WishlistCartCollectionWrapper moveToAndFromCart(WishListItem wishListItem, WishListOperationType operationType) {
        Map<String,String> inputParams = new HashMap<>();
        inputParams.put(KEY_PRODUCT_ID, wishListItem.getProductId());
        inputParams.put(KEY_ITEM_ID, wishListItem.getItemId());
        inputParams.put(KEY_PRICE, String.valueOf(wishListItem.getWishListProduct().getSellingPrice()));
        inputParams.put(KEY_ITEM_QTY, DEFAULT_QUANTITY);
        String url = getWishListApiUrl(operationType);
        HttpResponse httpResponse = mHttpService.post(url,inputParams);
        WishlistCartCollectionWrapper wishlistCartCollectionWrapper =  mParserService.parseMoveToCartItem(httpResponse);
        // Copies the wrapper's status onto the nested wish list data, so code holding only that
        // data can still see whether the move succeeded.
        wishlistCartCollectionWrapper.getWishlistCartCollection().getWishListResponseData().setStatus(wishlistCartCollectionWrapper.getStatus());
        return wishlistCartCollectionWrapper;
    }

    /**
     * Each item becomes an object with cartItemId and cartLineItemId; if a put throws, the object
     * is still added with whatever keys were set.
     */
    public WishlistCartCollectionWrapper moveToAndFromCartMultiple(List<WishListItem> wishListItemList){
        List<JSONObject> jsonObjectList= new ArrayList<>();
        for (WishListItem item:wishListItemList) {
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("cartItemId", item.getItemId());
                dataObject.put("cartLineItemId", item.getCartLineItemId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObjectList.add(dataObject);
        }
        JSONArray jsonArray = new JSONArray(jsonObjectList);
        Map<String,String> inputParams = new HashMap<>();
        inputParams.put("cartLineItems",jsonArray.toString());

        // Always targets the multiple-move-from-cart URL, whatever state the items are in.
        HttpResponse httpResponse = mHttpService.post(getWishListApiUrl(WishListOperationType.MOVE_FROM_CART_MULTIPLE),inputParams);
        WishlistCartCollectionWrapper wishlistCartCollectionWrapper =  mParserService.parseMoveToCartItem(httpResponse);
        wishlistCartCollectionWrapper.getWishlistCartCollection().getWishListResponseData().setStatus(wishlistCartCollectionWrapper.getStatus());
        return wishlistCartCollectionWrapper;
    }

    public void storeWishList(WishList wishList) {
        mWishListResponseForStorage = wishList;
        // The flag is set before scheduling, so a read that comes in before the save runs skips
        // reloading from the file.
        mSavePending = true;
        mStoreDataEventLimiter.schedule();
    }

    private WishList getStoredWishList() {
        String data = mFileSystem.readFile(DATA_FILE_NAME);
        // A missing or whitespace-only file yields a new empty WishList rather than a parse
        // attempt.
        if (data.trim().length() > 0) {
            return mParserService.getWishListResponseData(data);
        }
        return new WishList();
    }

    /**
     * Types without a case fall to the default and get an empty URL.
     */
    private String getWishListApiUrl(WishListOperationType operationType){
        switch (operationType) {
            case ADD:
                return mConfiguration.getWishListAddUrl();
            case MOVE_TO_CART:
                return mConfiguration.getWishListMoveToCartUrl();
            case REMOVE:
                return mConfiguration.getWishListRemoveUrl();
            case MOVE_FROM_CART:
                return mConfiguration.getWishListMoveFromCartUrl();
            case MOVE_FROM_CART_MULTIPLE:
                return mConfiguration.getWishListMoveMultipleFromCartUrl();
            default:
                return "";
        }
    }

    /* This method stores the WishList data in a file */
    public void saveIntoFile(WishList data) {
        // A deferred save still pending then writes this list too, not an older one.
        mWishListResponseForStorage = data;
        // Serializes with the parser's converter and writes on the calling thread, which is the
        // limiter's task when reached through storeWishList.
        String responseString = mParserService.convertToGson(data);
        mFileSystem.saveFile(DATA_FILE_NAME, responseString);
    }
}
