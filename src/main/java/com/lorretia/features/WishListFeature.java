/*
 * Keeps an in-memory wish list and its item count in step with a remote service for logged-in
 * users, or with local storage for guests, and reports each count change to one registered
 * callback. Add, remove and cart moves first change the cached WishList. They then either send the
 * change through WishListService and refill the cache from the server's list, or store the cache
 * directly. Reads serve the cache while its status is OKAY and fetch over the network otherwise,
 * raising the shared WishlistObserver.sRequestInProgress flag around each fetch. Changes to the
 * cache and lookups in it run under the instance lock.
 */
package com.lorretia.features;

import com.lorretia.cart.CartFeature;
import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishList;
import com.lorretia.entities.WishListItem;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.services.WishListService;
import com.lorretia.ui.callbacks.IWishListCountChangeCallback;
import com.lorretia.ui.controllers.WishlistObserver;

import java.util.List;

public class WishListFeature {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static WishListFeature sInstance;
    /**
     * Its status decides whether getWishlist can serve the cache or must fetch.
     * updateCache(WishList) refills this same object instead of replacing it; only
     * resetWishListCacheAndDatabase assigns a new one.
     */
    private WishList mCachedWishlist = new WishList();

    /**
     * Last count pushed to the callback; it is recomputed from the cache or the server's list
     * before each notification.
     */
    private int mWishListCount;
    private IWishListCountChangeCallback mWishListCountChangeCallBack;

    /**
     * Construction starts a background network refresh, so the first getInstance call triggers a
     * fetch unless one is already flagged as in progress.
     */
    public WishListFeature() {
        getWishListAsync();
    }

    public static WishListFeature getInstance() {
        if (sInstance == null) {
            sInstance = new WishListFeature();
        }
        return sInstance;
    }

    public WishListResponse getWishlist() {
        return getWishlist(false);
    }

    public WishListResponse performAddRemove(WishListItem wishListItem, WishListOperationType
            operationType) {
        // The cache is changed before the outcome is known. updateOnRemote undoes the change on an
        // unexpected status, while the guest branch keeps it.
        updateCache(wishListItem, operationType);
        if (ProfileFeature.getInstance().isUserLoggedIn()) {
            return updateOnRemote(wishListItem, operationType);
        } else {
            // Guests have no server copy, so the changed cache itself is stored and its size is
            // reported, e.g. 3 after adding an item to a list of 2.
            updateResponseInDB(mCachedWishlist);
            mWishListCount = mCachedWishlist.getWishListItems().size();
            notifySizeChanged(mWishListCount);
            return new WishListResponse(mCachedWishlist);
        }
    }

    private WishListResponse updateOnRemote(WishListItem wishListItem, WishListOperationType operationType) {
        WishListResponse response = WishListService.getInstance().performAddOrRemove
                (wishListItem, operationType);
        // On OKAY the server's list wins: its size is reported, the cache is refilled from it, and
        // the result is stored.
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            mWishListCount = response.getWishList().getWishListItems().size();
            notifySizeChanged(mWishListCount);
            updateCache(response.getWishList());
            updateResponseInDB(mCachedWishlist);


        } else if (response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
            // On SERVER_ERROR the response still carries a list whose size is reported, but the
            // cached change is kept and nothing is stored.
            mWishListCount = response.getWishList().getWishListItems().size();
            notifySizeChanged(mWishListCount);
            List<ResponseError> errors = response.getErrors();
            for (ResponseError error : errors) {
                if (error.getErrorCode().equals("EMPTY_WISHLIST")) {
                    return response;
                }
            }
        } else {
            // Any other status undoes the cached change by applying the opposite operation.
            revertAddRemoveItemInCache(wishListItem, operationType);
        }
        return response;
    }

    public WishlistCartCollectionWrapper moveToFromCart(WishListItem wishListItem,
                                                        WishListOperationType operationType, String source) {
        WishlistCartCollectionWrapper result;
        // Logged-in users move through the service, and the cart part of its result goes to
        // CartFeature using the auth key from that same result.
        if (ProfileFeature.getInstance().isUserLoggedIn()) {
            result = WishListService.getInstance().moveToAndFromCart(wishListItem, operationType);
            CartFeature.getInstance().updateCartResponse(result.getWishlistCartCollection()
                    .getCartResponse(result.getAuthKey()));
        } else {
            //for guest users move it in cart and update the cart.
            result = addRemoveItemFromCart(wishListItem, operationType, source);
        }
        // Only a successful move refreshes the cache, the stored copy and the count, all from the
        // wish list inside the wrapper.
        if (result.getStatus().equals(BaseEntity.Status.OKAY)) {
            updateCache(result.getWishlistCartCollection().getWishListResponseData());
            updateResponseInDB(result.getWishlistCartCollection().getWishListResponseData());
            mWishListCount = result.getWishlistCartCollection().getWishListResponseData()
                    .getWishListItems().size();
            notifySizeChanged(mWishListCount);
        }
        return result;
    }

    public WishlistCartCollectionWrapper moveFromCartMultiple(List<WishListItem> wishListItems) {
        WishlistCartCollectionWrapper result;
        // There is no guest branch here. The cart is handed to CartFeature before the status is
        // checked, so CartFeature receives it even when the status is not OKAY.
        result = WishListService.getInstance().moveToAndFromCartMultiple(wishListItems);
        CartFeature.getInstance().updateCartResponse(result.getWishlistCartCollection()
                .getCartResponse(result.getAuthKey()));
        if (result.getStatus().equals(BaseEntity.Status.OKAY)) {
            updateCache(result.getWishlistCartCollection().getWishListResponseData());
            updateResponseInDB(result.getWishlistCartCollection().getWishListResponseData());
            mWishListCount = result.getWishlistCartCollection().getWishListResponseData()
                    .getWishListItems().size();
            notifySizeChanged(mWishListCount);
        }
        return result;
    }

    /**
     * Linear scan of the cached items comparing product ids; returns false for an empty cache.
     */
    public synchronized boolean IsProductExists(String productId) {

        for (WishListItem item : mCachedWishlist.getWishListItems()) {
            if (item.getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    public void getWishListAsync() {
        // No thread starts while a fetch is flagged in progress. Otherwise a new thread forces a
        // network refresh and passes the result, failed or not, to WishlistObserver.notifySuccess.
        if (!WishlistObserver.sRequestInProgress) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WishListResponse wishListResponse = getWishlist(true);
                            WishlistObserver.notifySuccess(wishListResponse);
                        }
                    }).start();
        }
    }

    /**
     * Swaps in a fresh WishList, saves it through saveIntoFile rather than storeWishList, and
     * reports its size.
     */
    public void resetWishListCacheAndDatabase() {
        mCachedWishlist = new WishList();
        updateStoredDataSync(mCachedWishlist);
        mWishListCount = mCachedWishlist.getWishListItems().size();
        notifySizeChanged(mWishListCount);
    }

    private void updateStoredDataSync(WishList mCachedWishlist) {
        WishListService.getInstance().saveIntoFile(mCachedWishlist);
    }
    /**
     * Always fetches, like getWishlist(true). A success refreshes the cache and count but does not
     * write local storage.
     */
    public WishListResponse getWishListFromNetwork(){
        com.lorretia.ui.controllers.WishlistObserver.sRequestInProgress = true;
        WishListResponse wishListResponse = getWishlistFromNetworkSync();
        if (wishListResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            mWishListCount = wishListResponse.getWishList().getWishListItems().size();
            notifySizeChanged(mWishListCount);
            updateCache(wishListResponse.getWishList());
        }
        com.lorretia.ui.controllers.WishlistObserver.sRequestInProgress = false;
        return wishListResponse;
    }
    private WishListResponse getWishlist(boolean forceRefresh) {
        // Fetches when forced or when the cache is not OKAY; the raised flag stops
        // getWishListAsync from starting another fetch meanwhile. A failed fetch leaves the cache
        // and count untouched.
        if (!mCachedWishlist.getStatus().equals(BaseEntity.Status.OKAY) || forceRefresh) {
            com.lorretia.ui.controllers.WishlistObserver.sRequestInProgress = true;
            WishListResponse wishListResponse = getWishlistFromNetworkSync();
            if (wishListResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                mWishListCount = wishListResponse.getWishList().getWishListItems().size();
                notifySizeChanged(mWishListCount);
                updateCache(wishListResponse.getWishList());
            }
            com.lorretia.ui.controllers.WishlistObserver.sRequestInProgress = false;
            return wishListResponse;
        } else {
            // On a cache hit the count is still recomputed and reported.
            mWishListCount = mCachedWishlist.getWishListItems().size();
            notifySizeChanged(mWishListCount);
            return new WishListResponse(mCachedWishlist);
        }
    }

    private WishListResponse getWishlistFromNetworkSync() {
        // The login state is passed so the service can choose the source of the list.
        return WishListService.getInstance().getWishListResponse(ProfileFeature.getInstance()
                .isUserLoggedIn());
    }

    private WishlistCartCollectionWrapper addRemoveItemFromCart(WishListItem wishListItem,
                                                                WishListOperationType operationType, String source) {

        WishlistCartCollectionWrapper wishlistCartCollection = new WishlistCartCollectionWrapper();

        // The cart is changed first, keyed by item id and selling price.
        CartResponse cartResponse = CartFeature.getInstance().addRemoveFromCart(wishListItem
                .getItemId(), wishListItem.getWishListProduct().getSellingPrice(), operationType,
                source);
        // The wish list changes only after the cart accepted the change. For example, moving an
        // item to the cart is neither ADD nor MOVE_FROM_CART, so the item leaves the cache only on
        // an OKAY cart response.
        if (cartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            //cart is updated
            updateCache(wishListItem, operationType);
        }
        wishlistCartCollection.getWishlistCartCollection().setCart(cartResponse);
        wishlistCartCollection.getWishlistCartCollection().updateWishlist(mCachedWishlist);
        // The cart's status and errors are copied to both the wrapper and its wish list part, so
        // moveToFromCart treats cart success as wish list success.
        wishlistCartCollection.getWishlistCartCollection().getWishListResponseData().setStatus
                (cartResponse.getStatus());
        wishlistCartCollection.setStatus(cartResponse.getStatus());
        wishlistCartCollection.setErrors(cartResponse.getErrors());
        return wishlistCartCollection;
    }

    /**
     * Refills the existing cached object with the given items and marks it OKAY so later reads
     * serve it without fetching.
     */
    private synchronized void updateCache(WishList wishList) {
        mCachedWishlist.getWishListItems().clear();
        mCachedWishlist.getWishListItems().addAll(wishList.getWishListItems());
        mCachedWishlist.setStatus(BaseEntity.Status.OKAY);
    }

    private void updateResponseInDB(WishList wishList) {
        WishListService.getInstance().storeWishList(wishList);
    }

    private synchronized void updateCache(WishListItem wishListItem, WishListOperationType operationType) {
        // ADD and MOVE_FROM_CART add the item; every other operation removes it.
        if (operationType.equals(WishListOperationType.ADD) || operationType.equals
                (WishListOperationType.MOVE_FROM_CART)) {
            mCachedWishlist.addItem(wishListItem);
        } else {
            mCachedWishlist.removeItem(wishListItem);
        }

        mCachedWishlist.setStatus(BaseEntity.Status.OKAY);
    }

    private synchronized void revertAddRemoveItemInCache(WishListItem wishListItem, WishListOperationType
            operationType) {
        // Exact inverse of updateCache(item, operation): ADD and MOVE_FROM_CART remove the item,
        // every other operation adds it back.
        if (operationType.equals(WishListOperationType.ADD) || operationType.equals
                (WishListOperationType.MOVE_FROM_CART)) {
            mCachedWishlist.removeItem(wishListItem);
        } else {
            mCachedWishlist.addItem(wishListItem);
        }

        mCachedWishlist.setStatus(BaseEntity.Status.OKAY);
    }

    public void registerWishListSizeChangeListener(IWishListCountChangeCallback
                                                           wishListCountChangeCallback) {
        // Holds a single listener; registering replaces the previous one, and null stops
        // notifications.
        mWishListCountChangeCallBack = wishListCountChangeCallback;
    }

    public void setWishListCountAndNotify(int wishListCount) {
        // Reports the given number as is; the next getWishListCount call overwrites it with the
        // cache size.
        this.mWishListCount = wishListCount;
        notifySizeChanged(this.mWishListCount);
    }

    public void notifySizeChanged() {
        notifySizeChanged(getWishListCount());
    }

    private void notifySizeChanged(int count) {
        if (mWishListCountChangeCallBack != null) {
            mWishListCountChangeCallBack.wishListSize(count);
        }
    }

    /**
     * Synchronized so the size is read under the same lock that guards cache changes.
     */
    public synchronized int getWishListCount() {
        mWishListCount = mCachedWishlist.getWishListItems().size();
        return mWishListCount;
    }
}
