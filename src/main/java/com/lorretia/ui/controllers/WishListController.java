/*
 * Runs wishlist and cart operations on background threads for the UI. Fetches and removals
 * register the caller's callback with the static WishlistObserver. They then route the outcome
 * through handleResponse, which broadcasts it to every registered callback, not only the caller's.
 * Cart moves answer their own callback directly. The wishlist icon flips its selected state at
 * once, sends the add or remove on a fire-and-forget thread, then shows a toast and records
 * tracking. All callbacks run on the worker thread.
 */
package com.lorretia.ui.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishListItem;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.features.WishListFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class WishListController {

    /**
     * Shared singleton; the membership checks and every operation in this class go through it.
     */
    private final WishListFeature mWishListFeature = WishListFeature.getInstance();

    public boolean IsProductExists(String productId) {
        return mWishListFeature.IsProductExists(productId);
    }


    public void getWishist(ICallback<WishListResponse, ResponseError> callback) {
        // The callback is registered even when no fetch starts, so it receives whatever broadcast
        // comes next. Registering the same callback twice makes it fire twice.
        WishlistObserver.add(callback);
        // No fetch starts while WishlistObserver.sRequestInProgress is true; this method only
        // reads the flag and never sets it.
        if (!WishlistObserver.sRequestInProgress)
            new Thread() {

                public void run() {
                    WishListResponse wishListResponse = mWishListFeature.getWishlist();
                    handleResponse(wishListResponse);
                }
            }.start();
    }

    /**
     * Follows the same flow as getWishist, but asks the feature for the network variant of the
     * list.
     */
    public void getWishListFromNetwork(ICallback<WishListResponse, ResponseError> callback) {
        WishlistObserver.add(callback);
        if (!WishlistObserver.sRequestInProgress)
            new Thread() {

                public void run() {
                    WishListResponse wishListResponse = mWishListFeature.getWishListFromNetwork();
                    handleResponse(wishListResponse);
                }
            }.start();
    }

    public void removeItem(ICallback<WishListResponse, ResponseError> callback, final WishListItem item, final
    WishListOperationType operation) {

        WishlistObserver.add(callback);
        // This thread starts regardless of sRequestInProgress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WishListResponse response = mWishListFeature.performAddRemove(item, operation);
                handleResponse(response);
                // The removal event is published after handleResponse for any outcome and for
                // whatever operation was passed in.
                EventPublisher.getInstance().removedFromWishList(item.getProductId());
            }
        }).start();
    }

    public void moveFromCart(final WishListItem wishListItem, final ICallback<CartResponse, ResponseError>
            callback, final String pincode) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                WishlistCartCollectionWrapper wishlistCartCollectionWrapper = mWishListFeature.moveToFromCart
                        (wishListItem, WishListOperationType.MOVE_FROM_CART, pincode);

                // On success the cart response is looked up in the collection by the wrapper's
                // auth key.
                if (wishlistCartCollectionWrapper.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(wishlistCartCollectionWrapper.getWishlistCartCollection().getCartResponse
                            (wishlistCartCollectionWrapper.getAuthKey()));

                } else {

                    // Failure details come from that keyed cart response, not from the wrapper:
                    // its first error, or, when it has none, an error with an empty code and the
                    // cart response's status name as the message.
                    if (wishlistCartCollectionWrapper.getWishlistCartCollection().getCartResponse(wishlistCartCollectionWrapper.getAuthKey
                            ()).getErrors().isEmpty()) {

                        callback.failure(new ResponseError("", wishlistCartCollectionWrapper
                                .getWishlistCartCollection().getCartResponse
                                        (wishlistCartCollectionWrapper.getAuthKey()).getStatus().name()));

                    } else {

                        callback.failure(wishlistCartCollectionWrapper.getWishlistCartCollection()
                                .getCartResponse(wishlistCartCollectionWrapper.getAuthKey()).getErrors().get(0));
                    }
                }

            }
        }).start();
    }

    /**
     * Handles outcomes the same way as moveFromCart, for several items and without a pincode.
     */
    public void moveFromCartMultiple(final List<WishListItem> items, final ICallback<CartResponse, ResponseError>
            callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                WishlistCartCollectionWrapper wishlistCartCollectionWrapper = mWishListFeature.moveFromCartMultiple
                        (items);

                if (wishlistCartCollectionWrapper.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(wishlistCartCollectionWrapper.getWishlistCartCollection().getCartResponse
                            (wishlistCartCollectionWrapper.getAuthKey()));

                } else {

                    if (wishlistCartCollectionWrapper.getWishlistCartCollection().getCartResponse
                            (wishlistCartCollectionWrapper.getAuthKey()).getErrors().isEmpty()) {

                        callback.failure(new ResponseError("", wishlistCartCollectionWrapper
                                .getWishlistCartCollection().getCartResponse
                                        (wishlistCartCollectionWrapper.getAuthKey()).getStatus().name()));

                    } else {

                        callback.failure(wishlistCartCollectionWrapper.getWishlistCartCollection()
                                .getCartResponse(wishlistCartCollectionWrapper.getAuthKey()).getErrors().get(0));
                    }
                }

            }
        }).start();
    }


    public void moveToCart(final WishListItem wishListItem, final ICallback<WishlistCartCollectionWrapper,
            List<ResponseError>> callback, final String pincode) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                WishlistCartCollectionWrapper result = mWishListFeature.moveToFromCart(wishListItem,
                        WishListOperationType.MOVE_TO_CART, pincode);

                if (result.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(result);

                } else {

                    // An empty error list is filled in place with one error whose code and message
                    // are both the status name. This means failure always receives at least one
                    // entry, and the result object itself is changed.
                    if (result.getErrors().isEmpty()) {
                        result.getErrors().add(new ResponseError(result.getStatus().name(),
                                result.getStatus().name()));
                    }
                    callback.failure(result.getErrors());
                }

            }
        }).start();
    }

    public void setIconClickOperation(ImageView wishListImgView, WishListItem wishListItem, Context context,
                                      String categoryId) {
        wishListImgView.setVisibility(View.VISIBLE);
        // The initial selected state mirrors whether the product id is currently in the wishlist.
        wishListImgView.setSelected(IsProductExists(wishListItem.getProductId()));
        wishListImgView.setOnClickListener(getIconClickListener(wishListImgView, wishListItem, context, categoryId));
    }


    /**
     * OKAY broadcasts success and SERVER_ERROR goes to handleError. Any other status is turned
     * into a message by UiHelper and broadcast with an empty code.
     */
    private void handleResponse(WishListResponse response) {
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            WishlistObserver.notifySuccess(response);
        } else if (response.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
            handleError(response);
        } else {
            String msg = UiHelper.convertEntityStatusCodeToMsg(response.getStatus().name());
            ResponseError responseError = new ResponseError("", msg);
            WishlistObserver.notifyFailure(responseError);
        }
    }

    private void handleError(WishListResponse response) {

        // Errors are scanned in order, and the first EMPTY_WISHLIST or ERROR_CALL_PAGE ends the
        // scan. For errors [A, EMPTY_WISHLIST, B], a single EMPTY_WISHLIST failure is sent and B
        // is never examined.
        for (ResponseError error : response.getErrors()) {
            if (error.getErrorCode().equals("EMPTY_WISHLIST")) {
                // The code is moved into the message and the code is left empty, whereas call-page
                // errors below keep their code.
                WishlistObserver.notifyFailure(new ResponseError("", "EMPTY_WISHLIST"));
                return;
            }

            if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                WishlistObserver.notifyFailure(new ResponseError(ResponseError.ERROR_CALL_PAGE, error
                        .getErrorMessage()));
                return;
            }
        }

        // When no special code is found, all messages are combined by StringUtils into one
        // failure.
        WishlistObserver.notifyFailure(new ResponseError("", StringUtils.getErrorMessage(response.getErrors())));

    }


    private View.OnClickListener getIconClickListener(final View wishListView, final WishListItem wishListItem,
                                                      final Context context, final String categoryId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is read at click time to choose the operation: a product already
                // present means REMOVE, an absent one means ADD.
                final boolean isExist = IsProductExists(wishListItem.getProductId());
                // The icon flips right away, before the background request runs.
                wishListView.setSelected(!isExist);
                WishListOperationType operationType = WishListOperationType.ADD;
                if (isExist) {
                    operationType = WishListOperationType.REMOVE;
                }

                updateAsync(wishListItem, operationType);
                // The toast receives the membership state from before the click.
                UiHelper.showWishListAddRemoveToast(context, isExist);
                if (operationType == WishListOperationType.ADD) {
                    GtmTracking.getInstance().trackPdp("addToWishlist", wishListItem.getTitle());
                    // The trailing 0, 1 and empty string are fixed arguments sent with every add
                    // event.
                    TrackingFeature.getInstance()
                            .addToWishList(wishListItem.getItemId(), wishListItem.getTitle(), String.valueOf
                                            (categoryId),
                                    0, 1, "");
                } else {
                    TrackingFeature.getInstance()
                            .removeFromWishList(wishListItem.getItemId(), wishListItem.getTitle(), String.valueOf
                                            (categoryId));
                }
            }
        };
    }

    /**
     * The feature's response is discarded, so no WishlistObserver callback hears about icon-driven
     * changes.
     */
    private void updateAsync(final WishListItem wishListItem, final WishListOperationType operationType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWishListFeature.performAddRemove(wishListItem, operationType);
            }
        }).start();
    }
}
