/*
 * Fetches and edits the cart through CartService, caches the last cart reply and an item count,
 * and turns each reply into a success or failure call on the caller's callback. A count of -1
 * means unknown: getCartCount then asks the service, and the count is forced to 0 when no auth
 * code exists. Registered ICartCountChangeCallback listeners receive counts on whichever thread
 * causes the change. A reply whose errors include out-of-stock or cart-update (or, in
 * getCartItemList, max-limit) still counts as success, because it carries a usable cart.
 */
package com.lorretia.cart;

import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICartCountChangeCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton holding the latest CartResponse and cart count. Most calls replace
 * mCartResponse with the service's reply, so the getters reflect whichever call ran last. Those
 * calls run one at a time, so none reads another's reply or loses another's count change.
 */
public class CartFeature {
	private static CartFeature sInstance;

	private final CartService mCartService = CartService.getInstance();
	private final ProfileFeature mProfileFeature = ProfileFeature.getInstance();
	/**
	 * -1 means the count is not known yet; addToCart, addToCartInsta and getCartCount treat it as
	 * a cue to fetch instead of increment.
	 */
	private int mCartCount = -1;
	/**
	 * Copy-on-write, so a listener can be added while another thread is iterating during a
	 * notification. Duplicates are kept and notified once per registration.
	 */
	private List<ICartCountChangeCallback> mCartCountChangeCallBackList = new CopyOnWriteArrayList<ICartCountChangeCallback>();
	/**
	 * Keeps the last non-empty item list seen by getCartItemList; an empty reply leaves the
	 * previous list in place.
	 */
	private List<CartItem> mTempCartItemList = new ArrayList<CartItem>();
	/**
	 * Starts as an empty CartResponse so the status checks and getters have an object to read
	 * before the first service call.
	 */
	private CartResponse mCartResponse = new CartResponse();

	public static CartFeature getInstance() {
		if (sInstance == null) {
			sInstance = new CartFeature();
		}
		return sInstance;
	}

	private CartFeature() {
	}

	/**
	 * On success the count rises by one per call, not by itemQty: with a known count of 3, adding
	 * quantity 2 gives 4. While the count is still -1, listeners get a freshly fetched count
	 * instead.
	 */
	public synchronized void addToCart(String itemId, int price, int itemQty, ICallback<Boolean, List<ResponseError>> callback, String startSource, String pincode) {
		mCartResponse = mCartService.addToCart(itemId, price, itemQty, startSource, pincode);
		if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			if (mCartCount == -1) {
				fireCartSizeChangeListener();
			} else {
				mCartCount++;
				fireCartSizeChangeListener(mCartCount);
			}
			callback.success(true);
		} else if(mCartResponse.getErrors().size() > 0)
			callback.failure(mCartResponse.getErrors());
		else {
            // A failure with no error list is reported as a single error with code "1", so the
            // callback always gets a non-empty list.
            List<ResponseError> responseErrorList = new ArrayList<>();
            responseErrorList.add(new ResponseError("1","Network Error"));
            callback.failure(responseErrorList);
        }
	}

	/**
	 * Unlike the add paths, this neither stores the reply nor changes the count.
	 */
	public void quickBuy(String itemId, int price, int itemQty, ICallback<Order, List<ResponseError>> callback, String startSource, String pincode, boolean isScanBuy) {
		Order mOrder = mCartService.quickBuy(itemId, price, itemQty, startSource, pincode, isScanBuy);
		if (mOrder.getStatus().equals(BaseEntity.Status.OKAY)) {
			callback.success(mOrder);
		} else if(mOrder.getErrors().size() > 0)
			callback.failure(mOrder.getErrors());
		else {
            List<ResponseError> responseErrorList = new ArrayList<>();
            responseErrorList.add(new ResponseError("1","Network Error"));
            callback.failure(responseErrorList);
        }
	}


	public void quickBuy(String itemId, int price, int itemQty, String couponCode, ICallback<Order, List<ResponseError>> callback, String startSource, String pincode, boolean isScanBuy) {
		Order mOrder = mCartService.quickBuy(itemId, price, itemQty, couponCode, startSource, pincode, isScanBuy);
		if (mOrder.getStatus().equals(BaseEntity.Status.OKAY)) {
			callback.success(mOrder);
		} else if(mOrder.getErrors().size() > 0)
			callback.failure(mOrder.getErrors());
		else {
            List<ResponseError> responseErrorList = new ArrayList<>();
            responseErrorList.add(new ResponseError("1","Network Error"));
            callback.failure(responseErrorList);
        }
	}

	/**
	 * Same flow as addToCart, but the callback receives the stored reply instead of true.
	 */
	public synchronized void addToCartInsta(String itemId, int price, int itemQty, ICallback<CartResponse, List<ResponseError>> callback, String startSource, String pincode) {
		mCartResponse = mCartService.addToCart(itemId, price, itemQty, startSource, pincode);
		if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			if (mCartCount == -1) {
				fireCartSizeChangeListener();
			} else {
				mCartCount++;
				fireCartSizeChangeListener(mCartCount);
			}
			callback.success(mCartResponse);
		} else if(mCartResponse.getErrors().size() > 0)
			callback.failure(mCartResponse.getErrors());
		else
        {
            List<ResponseError> responseErrorList = new ArrayList<>();
            responseErrorList.add(new ResponseError("1","Network Error"));
            callback.failure(responseErrorList);
        }
	}

	/**
	 * Fetches only when nothing has been loaded yet or forceRefresh is set; otherwise the cached
	 * reply is judged again. In every case listeners are notified at the end with the resulting
	 * count, which is 0 on any failure.
	 */
	public synchronized void getCartItemList(ICallback<CartResponse, ResponseError> callback, boolean forceRefresh, boolean isSilent) {
		if (mCartResponse.getStatus().equals(BaseEntity.Status.NOT_INITIALIZED) || forceRefresh) {
			mCartResponse = mCartService.getCart();
			if (mCartResponse.getCart().getItems().size() > 0) {
				mTempCartItemList = mCartResponse.getCart().getItems();
			}
		}

		if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			mCartCount = mCartResponse.getCart().getItems().size();
			callback.success(mCartResponse);
		} else if (!mCartResponse.getErrors().isEmpty()) {
			boolean success = false;
			for (ResponseError error : mCartResponse.getErrors()) {
				// The first out-of-stock, cart-update or max-limit error makes the reply a success
				// with the cart's item count. For example, errors [X, out-of-stock] report success
				// even though X comes first.
				if (error.getErrorCode().equals(CartErrorConstants.ERROR_OUT_OF_STOCK) || error.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE) || error.getErrorCode().equals(ResponseError.ERROR_CART_EXCEED_MAX_LIMIT)) {
					success = true;
					mCartCount = mCartResponse.getCart().getItems().size();
					callback.success(mCartResponse);
					break;
				}
			}

			if (!success) {
				mCartCount = 0;
				// Only the first error's message is passed on, wrapped in a ResponseError with an
				// empty code.
				callCartFailure(callback, mCartResponse.getErrors().get(0).getErrorMessage(), isSilent);
			}
		} else {
			mCartCount = 0;
			callCartFailure(callback, mCartResponse.getStatus().name(), isSilent);
		}
		fireCartSizeChangeListener(mCartCount);
	}

	/**
	 * With isSilent true the failure is dropped entirely and the callback hears nothing.
	 */
	private void callCartFailure(ICallback<CartResponse, ResponseError> callback, String errorMessage, boolean isSilent) {
		if (!isSilent) {
			callback.failure(new ResponseError("", errorMessage));
		}
	}

	/**
	 * On OKAY neither the count nor the listeners change; only the error branches set mCartCount.
	 * On failure only the first error is returned, and the max-limit error is not accepted here.
	 */
	public synchronized void getEditCartItemList(ICallback<CartResponse, ResponseError> callback, List<String> itemIds, List<String> quantities) {
		mCartResponse = mCartService.editCart(itemIds, quantities);

		if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			callback.success(mCartResponse);
		} else if (!mCartResponse.getErrors().isEmpty()) {
			boolean success = false;
			for (ResponseError error : mCartResponse.getErrors()) {
				if (error.getErrorCode().equals(CartErrorConstants.ERROR_OUT_OF_STOCK) || error.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)) {
					success = true;
					mCartCount = mCartResponse.getCart().getItems().size();
					callback.success(mCartResponse);
					break;
				}
			}

			if (!success) {
				mCartCount = 0;
				callback.failure(mCartResponse.getErrors().get(0));
			}
		} else {
			callback.failure(new ResponseError("", mCartResponse.getStatus().name()));
		}
	}

	/**
	 * Unlike getEditCartItemList, a plain success here also sets the count from the reply and
	 * notifies listeners. The recoverable-error branch sets the count but does not notify.
	 */
	public synchronized void getDeleteCartItemResponse(ICallback<CartResponse, ResponseError> callback, String cartItemId) {
		mCartResponse = mCartService.deleteCartItem(cartItemId);

		if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			mCartCount = mCartResponse.getCart().getItems().size();
			fireCartSizeChangeListener(mCartCount);
			callback.success(mCartResponse);
		} else if (!mCartResponse.getErrors().isEmpty()) {
			boolean success = false;
			for (ResponseError error : mCartResponse.getErrors()) {
				if (error.getErrorCode().equals(CartErrorConstants.ERROR_OUT_OF_STOCK) || error.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)) {
					success = true;
					mCartCount = mCartResponse.getCart().getItems().size();
					callback.success(mCartResponse);
					break;
				}
			}

			if (!success) {
				mCartCount = 0;
				callback.failure(mCartResponse.getErrors().get(0));
			}
		} else {
			callback.failure(new ResponseError("", mCartResponse.getStatus().name()));
		}
	}

	public int getTotalPrice() {
		return mCartResponse.getCart().getTotalAmount();
	}

	/**
	 * An empty promo code counts as failure, and the ResponseError carries that empty string as
	 * its message.
	 */
	public void getPromoCode(ICallback<String, ResponseError> callback, List<CartItem> cartItems) {
		String promoCode = mCartService.getPromoCode(cartItems);
		if (promoCode.equalsIgnoreCase("")) {
			callback.failure(new ResponseError("", promoCode));
		} else
			callback.success(promoCode);
	}


	public boolean IsAuthCodeGenerated() {
		// An auth code made only of whitespace counts as absent.
		return !mProfileFeature.getAuthCode().trim().isEmpty();
	}

	/**
	 * Calls the service only while the count is -1 and caches its answer. Without an auth code the
	 * count resets to 0 and no call is made.
	 */
	public int getCartCount() {
		if (IsAuthCodeGenerated()) {
			if (mCartCount == -1) {
				mCartCount = mCartService.getCartCount();
			}
		} else
			mCartCount = 0;
		return mCartCount;
	}

	/**
	 * Queries the service whenever an auth code exists, but a negative answer keeps the cached
	 * value: with 5 cached and a reply of -1, it returns 5.
	 */
	public int getCurrentCartCount() {
		if (IsAuthCodeGenerated()) {
			int count = mCartService.getCartCount();
			if (count >= 0) {
				mCartCount = count;
			}
		} else
			mCartCount = 0;
		return mCartCount;
	}


	public void setCartCount(int cartCount) {
		mCartCount = cartCount;
	}

	/**
	 * Setting -1 first makes the following notification go through getCartCount, which fetches the
	 * count again when an auth code exists.
	 */
	public void resetCartCount() {
		mCartCount = -1;
		fireCartSizeChangeListener();
	}

	public void registerCartSizeChangeListener(ICartCountChangeCallback callback) {
		mCartCountChangeCallBackList.add(callback);
	}

	public void fireCartSizeChangeListener() {
		fireCartSizeChangeListener(getCartCount());
	}

	/**
	 * Each callback runs synchronously on the caller's thread, in registration order.
	 */
	public void fireCartSizeChangeListener(int cartCount) {
		for (ICartCountChangeCallback callback : mCartCountChangeCallBackList) {
			callback.cartSize(cartCount);
		}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<CartItem> getTempCartItemList() {
		return mTempCartItemList;
	}

	/**
	 * MOVE_TO_CART adds quantity 1 with an empty start source. Any other operation type deletes,
	 * using variantId as the cart item id. The count and listeners are left unchanged.
	 */
	public synchronized CartResponse addRemoveFromCart(String variantId, int discountedPrice, WishListOperationType operationType,String pincode) {

		if (operationType.equals(WishListOperationType.MOVE_TO_CART)) {
			mCartResponse = mCartService.addToCart(variantId, discountedPrice, 1, "",pincode);
		} else {
			mCartResponse = mCartService.deleteCartItem(variantId);
		}

		return mCartResponse;
	}

	public int getTaxValue() {
		return mCartResponse.getCart().getTaxAmount();
	}

	/**
	 * Replaces the cached reply without adjusting mCartCount or notifying listeners.
	 */
	public void updateCartResponse(CartResponse cartResponse) {
		this.mCartResponse = cartResponse;
	}

	public int getShippingCharges() {
		return mCartResponse.getCart().getTotalShippingCharges();
	}

	public CartResponse getCartResponse() {
		return mCartResponse;
	}

    /**
     * Same handling as getDeleteCartItemResponse, but removes a list of cart item ids in one
     * service call.
     */
    public synchronized void removeMultiple(ICallback<CartResponse, ResponseError> callback, List<String> cartItemIds) {
        mCartResponse = mCartService.deleteMultipleCartItems(cartItemIds);

        if (mCartResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            mCartCount = mCartResponse.getCart().getItems().size();
            fireCartSizeChangeListener(mCartCount);
            callback.success(mCartResponse);
        } else if (!mCartResponse.getErrors().isEmpty()) {
            boolean success = false;
            for (ResponseError error : mCartResponse.getErrors()) {
                if (error.getErrorCode().equals(CartErrorConstants.ERROR_OUT_OF_STOCK) || error.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)) {
                    success = true;
                    mCartCount = mCartResponse.getCart().getItems().size();
                    callback.success(mCartResponse);
                    break;
                }
            }

            if (!success) {
                mCartCount = 0;
                callback.failure(mCartResponse.getErrors().get(0));
            }
        } else {
            callback.failure(new ResponseError("", mCartResponse.getStatus().name()));
        }
    }
}
