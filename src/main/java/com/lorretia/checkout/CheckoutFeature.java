/*
 * Loads the checkout order and keeps it as the shared order state for the checkout screens, then
 * changes it through service calls for discounts, addresses, item edits and deletes. Each
 * successful service result replaces mOrderItem and goes through processOrderInstance. That step
 * copies cart details onto the order's items, sorts them newest first and writes a message onto
 * each payment option that cannot pay for some items. Callers get the result through the callback.
 * Certain stock and delivery error codes are passed to success together with the order, so the
 * screen can still show it.
 */
package com.lorretia.checkout;

import com.lorretia.cart.CartFeature;
import com.lorretia.cart.CartItem;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.NotSupported;
import com.lorretia.entities.Order;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.callbacks.ICallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Feature class for check out process
 *
 */
public class CheckoutFeature {

	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares the cart
	 * id, codes and order held below.
	 */
	private static CheckoutFeature sInstance;

	private final CheckoutService mCheckoutService = CheckoutService.getInstance();
	private Order mOrderItem = new Order();
	/**
	 * Last non-empty order id from a successful getOrderItem, used by
	 * getDeleteCheckoutItemResponse when the current order has no id.
	 */
	private String mPreviousOrderId = "";
	/**
	 * Cart id, promo code and coupon code are set together by setCartId and passed to the order
	 * fetch in getOrderItem.
	 */
	private String mCartId = "";
	private String mPromoCode = "";
	private String mCouponCode = "";
	/**
	 * Only stored and read back here, through setRefershCart and getRefershCart.
	 */
	private boolean mFetchFreshData;
	private boolean mIsFromCartChanged;

	public static CheckoutFeature getInstance() {
		if (sInstance == null) {
			sInstance = new CheckoutFeature();
		}
		return sInstance;
	}

	public void setCartId(String cartId, String promoCode, String couponCode) {
		mCartId = cartId;
		mPromoCode = promoCode;
		mCouponCode = couponCode;
	}

	public void setIsCartChanged(boolean isFromCartChanged) {
		mIsFromCartChanged = isFromCartChanged;
	}

	public boolean getIsFromCartChanged() {
		return mIsFromCartChanged;
	}

	/**
	 * Get OrderItem, fetching it when not yet loaded or when asked to
	 *
	 * @param iCallback
	 * @param fetchNewData
	 */
	public void getOrderItem(ICallback<Order, ResponseError> iCallback, boolean fetchNewData) {

		// Fetches only when nothing is loaded yet or the caller asks for it. Otherwise the held
		// order, including a failed one, is processed again and returned.
		if (mOrderItem.getStatus().equals(Status.NOT_INITIALIZED) || fetchNewData) {
			mOrderItem = mCheckoutService.getOrder(mCartId, mPromoCode, mCouponCode);
		}
		if (mOrderItem.getStatus().equals(Status.OKAY)) {
			//process order instance
			if(mOrderItem.getOrderId().length() > 0){
				mPreviousOrderId = mOrderItem.getOrderId();
			}
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(mOrderItem);

		} else {
			boolean isOutOfStock = false;
			if(!mOrderItem.getErrors().isEmpty()) {
				for(ResponseError mError : mOrderItem.getErrors()) {
					// These codes mean the order exists but some items cannot ship or be bought.
					// The order goes to success so the screen can show it with its errors, and the
					// loop stops at the first such code.
					if(mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)
							|| mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK)
							|| mError.getErrorCode().equals(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING)
							|| mError.getErrorCode().equals("INVALID_ITEM_QUANTITY")
							|| mError.getErrorCode().equals(ResponseError.ERROR_FORTHCOMING_PRODUCTS)) {
						isOutOfStock = true;
						iCallback.success(mOrderItem);
						break;
					}
				}
				if(!isOutOfStock) {
					// No stock or delivery code was found, so only the first error is reported.
					iCallback.failure(mOrderItem.getErrors().get(0));
				}
			}else{
				// A failure with no error list is reported with the status name as the message
				// text.
				iCallback.failure(new ResponseError("", mOrderItem.getStatus().name()));
			}
		}
	}

	private Order processOrderInstance(Order o) {
		// Cart details must be merged before sorting, since the sort in updateOrderEntity uses the
		// creation dates copied there.
		o = updateOrderEntity(o);
		o = setPaymentErrorMgs(o);
		return o;
	}

	/**
	 * Set error message for payment methods those are not supported for given cart items
	 * @param order
	 */
	private Order setPaymentErrorMgs(Order order) {
		List<SubOrder> mSubOrderList = order.getSubOrdersList();
		List<PaymentOption> mPaymentList = order.getOrderPaymentOptionsList();

		// Options with an empty not-supported list keep whatever message they already had.
		for (PaymentOption mOption : mPaymentList) {
			if (!mOption.getNotSupportedList().isEmpty()) {
				List<NotSupported> mNotSupportedList = mOption.getNotSupportedList();
				mOption.setPaymentErrorMgs(getNotSupportedError(mNotSupportedList, mSubOrderList));
			}
		}
		return order;
	}

	/**
	 * Get Error Message for payment method
	 * @param notSupportedList
	 * @param subOrders
	 * @return
	 */
	private String getNotSupportedError (List<NotSupported> notSupportedList, List<SubOrder> subOrders) {
		String mMgs = "";
		Iterator mIterator = notSupportedList.iterator();

		while (mIterator.hasNext()) {
			NotSupported mNotSupported = (NotSupported) mIterator.next();
			// Each entry's text is appended to the message built so far, so all reasons for one
			// payment option end up in a single string.
			mMgs  = getNotSupportedItems(mNotSupported, mMgs, subOrders);
		}
		return mMgs;
	}

	/**
	 * Get NotSupported item list
	 * @param notSupported
	 * @param mMgs
	 * @param subOrders
	 * @return
	 */
	private String getNotSupportedItems(NotSupported notSupported, String mMgs, List<SubOrder> subOrders) {

		// Reasons after the first are separated by a blank line. Example: reason A for items x and
		// y, then reason B for item z, gives "A:\n1.TitleX.\n2.TitleY.\n\nB:\n1.TitleZ.".
		if (!mMgs.isEmpty()) {
			mMgs = mMgs+"\n\n"+notSupported.getReason() + ":"; // getting error message
		} else {
			mMgs = notSupported.getReason() + ":";
		}

		if (!notSupported.getItemIds().isEmpty()) {
			// Numbers come from each id's position in getItemIds, not from how many matched. An id
			// with no matching sub-order leaves a gap, for example "1." then "3.".
			for (int i=0; i < notSupported.getItemIds().size(); i++) {
				for (SubOrder mSubOrder : subOrders) {
					if (mSubOrder.getCartItem().getCartItemId().equals(notSupported.getItemIds().get(i))) {
						mMgs = mMgs+"\n"+(i+1)+"."+mSubOrder.getCartItem().getTitle()+".";
						break;
					}
				}
			}
		}
		return mMgs;
	}

	/**
	 * Update cart entity
	 * @param order
	 * @return
	 */
	private Order updateOrderEntity (Order order) {

		// Cart items held by CartFeature are the source of creation date, stock, type and value.
		// Any sub-order without an equal cart item keeps its own values.
		List<CartItem> items = CartFeature.getInstance().getCartResponse().getCart().getItems();
		List<SubOrder> subOrders = order.getSubOrdersList();

		for (SubOrder subOrder : subOrders) {
			CartItem cartItem = subOrder.getCartItem();
			for (CartItem mCartItem : items) {

				if (mCartItem.equals(cartItem)) {
					cartItem.updateCartItem(mCartItem.getCreationDate(), mCartItem.getStockQty(),
							mCartItem.getType(), mCartItem.getValue());
				}
			}
		}
		// Sorting happens after the merge, so the creation dates it compares are the ones just
		// copied from the cart.
		order.setSubOrdersList(getSortedSubOrders(order.getSubOrdersList()));
		return order;
	}

	/**
	 * Apply offers to the order
	 *
	 * @param iCallback
	 * @param promoCode
	 */
	public void getOrderItemAfterDiscount(final ICallback<Order, ResponseError> iCallback, String promoCode, String couponCode) {

		// Only on success does the result replace mOrderItem. On failure the held order stays as
		// it was.
		final Order orderItem = mCheckoutService.applyDiscount(promoCode, couponCode);
		if (orderItem.getStatus().equals(Status.OKAY)) {
			mOrderItem = orderItem;
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(mOrderItem);

		} else {
			boolean isOutOfStock = false;
			if(!orderItem.getErrors().isEmpty()) {
				for(ResponseError mError : orderItem.getErrors()) {
					// A smaller set of codes than getOrderItem is passed through as success here,
					// only the two shipping ones.
					if(mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)
							|| mError.getErrorCode().equals(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING)) {
						isOutOfStock = true;
						iCallback.success(orderItem);
						break;
					}
				}
				if(!isOutOfStock) {
					iCallback.failure(orderItem.getErrors().get(0));
				}
			}else{
				iCallback.failure(new ResponseError("", orderItem.getStatus().name()));
			}
		}
	}

	public void getDeals(ICallback<List<Coupon>, ResponseError> iCallback, String cartId){
		List<Coupon> couponList = mCheckoutService.getDeals(cartId);
		// An empty coupon list is reported as a failure carrying a default ResponseError.
		if(couponList.size() > 0){
			iCallback.success(couponList);
		}else{
			iCallback.failure(new ResponseError());
		}
	}

	/**
	 * update final order item
	 *
	 * @param iCallback
	 * @param promoCode
	 */
	public void getOrderItemUndoDiscount(final ICallback<Order, ResponseError> iCallback, String promoCode) {

		// Same handling as getOrderItemAfterDiscount: mOrderItem is replaced only when the undo
		// succeeds.
		Order orderItem = mCheckoutService.undoDiscount(promoCode);
		if (orderItem.getStatus().equals(Status.OKAY)) {
			mOrderItem = orderItem;

			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(mOrderItem);

		} else {
			boolean isOutOfStock = false;

			if(!orderItem.getErrors().isEmpty()) {
				for(ResponseError mError : orderItem.getErrors()) {
					if(mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)
							|| mError.getErrorCode().equals(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING)) {
						isOutOfStock = true;
						iCallback.success(orderItem);
						break;
					}
				}
				if(!isOutOfStock) {
					iCallback.failure(orderItem.getErrors().get(0));
				}
			}else{
				iCallback.failure(new ResponseError("", orderItem.getStatus().name()));
			}
		}
	}

	/**
	 * Set shipping address
	 * @param iCallback
	 * @param address
	 * @param addressId
	 */
	public void setCheckoutShippingAddress (ICallback<String, ResponseError> iCallback, Address address, String addressId) {

		// A blank billing address id makes the order be fetched again first, so the shipping call
		// below gets a current order id.
		if (mOrderItem.getBillingAddress().getAddressId().trim().length() <= 0) {
			mOrderItem = mCheckoutService.getOrder(mCartId, mPromoCode);
		}

		Order mOrderInstance = mCheckoutService.setShippingAddress(mOrderItem.getOrderId(), address, addressId);
		if (mOrderInstance.getStatus().equals(Status.OKAY)) {
			mOrderItem = mOrderInstance;
			mOrderItem = processOrderInstance(mOrderItem);
			// On success the caller gets the string "true", not the order. The updated order is
			// read through getOrderItem().
			iCallback.success("true");
		} else if (mOrderInstance.getStatus().equals(Status.SERVER_ERROR)) {
			// Before the first error is returned, stock and cart-update errors are rewritten so
			// their messages list item names from the cart.
			handleOrderItem(mOrderInstance);
			iCallback.failure(mOrderInstance.getErrors().get(0));
		} else {
			iCallback.failure(new ResponseError("", mOrderInstance.getStatus().name()));
		}
	}

	/**
	 * Order by latest added items first
	 * @param items
	 * @return
	 */
	public List<SubOrder> getSortedSubOrders (List<SubOrder> items) {
		// Sorts the given list in place and returns that same list. Comparing item2 to item1 puts
		// the larger date first. With dates 100 and 200, the item dated 200 comes first.
		// Long.compare avoids the overflow that subtracting two longs could cause.
		Collections.sort(items, new Comparator<SubOrder>() {
			@Override
			public int compare(SubOrder item1, SubOrder item2) {
				return Long.compare(item2.getCartItem().getCreationDate(), item1.getCartItem().getCreationDate());
			}
		});

		return items;
	}

	/**
	 * Update billing or shipping address
	 *
	 * @param isBillingAddress
	 * @param addressId
	 * @param isDefault
	 * @param name
	 * @param street1
	 * @param street2
	 * @param landmark
	 * @param city
	 * @param state
	 * @param pincode
	 * @param phoneNumber
	 * @param email
	 * @param gstin
	 * @param iCallback
	 */
	public void updateCheckoutBillingAddress(final boolean isBillingAddress, String addressId, boolean isDefault,
			String name, String street1, String street2, String landmark, String city, String state,
			String pincode, String phoneNumber, String email, String gstin, ICallback<Boolean, ResponseError> iCallback) {
		// Order id and payable price are read before the call so the failure branches can pass the
		// values from before the update.
		String mOrderId = mOrderItem.getOrderId();
		int mPrice = mOrderItem.getPricing().getPayablePrice();
		Order mOrderEntity = mCheckoutService.updateAddress(mOrderItem.getOrderId(), isBillingAddress, addressId, isDefault,
				name, street1, street2, landmark, city, state, pincode, phoneNumber, email, gstin);

		if (mOrderEntity.getStatus().equals(Status.OKAY)) {
			mOrderItem = mOrderEntity;
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(true);

		} else if (mOrderEntity.getStatus().equals(Status.SERVER_ERROR)) {
			// Server errors have their messages rewritten with cart item names first, and then the
			// first error is returned.
			handleOrderItem(mOrderEntity);
			recordGAUpdateShippingBillingFailure(isBillingAddress, mOrderId, mPrice);
			iCallback.failure(mOrderEntity.getErrors().get(0));
		} else {
			recordGAUpdateShippingBillingFailure(isBillingAddress, mOrderId, mPrice);
			iCallback.failure(new ResponseError("", mOrderEntity.getStatus().name()));
		}
	}

	/**
	 * Updates mOrder Entity in CheckoutFeature
	 *
	 * @param isBillingAddress
	 * @param name
	 * @param street1
	 * @param street2
	 * @param landmark
	 * @param city
	 * @param state
	 * @param pincode
	 * @param phoneNumber
	 * @param email
	 * @param gstin
	 * @param iCallback
	 */
	public void addCheckoutBillingShippingAddress(final boolean isBillingAddress, String name, String street1, String street2,
			String landmark, String city, String state, String pincode, String phoneNumber,
			String email, String gstin, ICallback<Boolean, ResponseError> iCallback) {
		String mOrderId = mOrderItem.getOrderId();
		mOrderItem.getPricing().getPayablePrice();
		// The id of the currently held order is passed to the service, so an order should already
		// be loaded before this is called.
		Order mOrder = mCheckoutService.setAddress(mOrderId, isBillingAddress, name,
				street1, street2, landmark, city, state, pincode, phoneNumber, email, gstin);

		if (mOrder.getStatus().equals(Status.OKAY)) {
			mOrderItem = mOrder;
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(true);

		} else if(!mOrder.getErrors().isEmpty()){
			handleOrderItem(mOrder);

			ResponseError mError = new ResponseError();
			mError.setErrorMessage(mOrder.getErrors().get(0).getErrorMessage());
			mError.setErrorCode(mOrder.getErrors().get(0).getErrorCode());
			iCallback.failure(mError);
		} else {
			ResponseError mError = new ResponseError();
			mError.setErrorMessage(mOrder.getStatus().name());
			// With no error list, the status name becomes the message and the code is the custom
			// error code.
			mError.setErrorCode(ResponseError.CUSTOM_ERROR_CODE);
			iCallback.failure(mError);
		}
	}

	/**
	 * Set quantity for given items
	 *
	 * @param iCallback
	 * @param itemId
	 * @param quantity
	 */
	public void getEditCheckoutItemList(final ICallback<Order, ResponseError> iCallback, List<String> itemId, List<String> quantity) {

		// Uses the held order id and the cart id. mOrderItem is replaced only on success.
		Order orderItem = mCheckoutService.edit(mOrderItem.getOrderId(), mCartId, itemId, quantity);

		if (orderItem.getStatus().equals(Status.OKAY)) {
			mOrderItem = orderItem;
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(mOrderItem);

		} else {
			boolean isOutOfStock = false;
			if(!orderItem.getErrors().isEmpty()) {
				for(ResponseError mError : orderItem.getErrors()) {
					// Edits accept the widest set of pass-through codes, including shipping
					// address and cart update errors, and return the order through success.
					if(mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)
							|| mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK)
							|| mError.getErrorCode().equals(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING)
							|| mError.getErrorCode().equals("INVALID_SHIPPING_ADDRESS")
							|| mError.getErrorCode().equals("INVALID_ITEM_QUANTITY")
							|| mError.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)
							|| mError.getErrorCode().equals(ResponseError.ERROR_FORTHCOMING_PRODUCTS)) {
						isOutOfStock = true;
						iCallback.success(orderItem);
						break;
					}
				}
				if(!isOutOfStock) {
					iCallback.failure(orderItem.getErrors().get(0));
				}
			}else{
				iCallback.failure(new ResponseError("", orderItem.getStatus().name()));
			}
		}
	}

	/**
	 * To delete given item from cart
	 *
	 * @param iCallback
	 * @param itemId
	 */
	public void getDeleteCheckoutItemResponse(final ICallback<Order, ResponseError> iCallback, String itemId) {

		// Prefers the current order id, then the last good one, and falls back to an empty id when
		// neither is known.
		String mId = "";
		if(mOrderItem.getOrderId().length() > 0){
			mId = mOrderItem.getOrderId();
		}else if(mPreviousOrderId.length() > 0){
			mId = mPreviousOrderId;
		}

		// Unlike edit, the delete result always replaces mOrderItem, even on failure, so later
		// calls see the failed order.
		mOrderItem = mCheckoutService.deleteItem(mId, mCartId, itemId);
		if (mOrderItem.getStatus().equals(Status.OKAY)) {
			mOrderItem = processOrderInstance(mOrderItem);
			iCallback.success(mOrderItem);
		} else {
			boolean isOutOfStock = false;
			if(!mOrderItem.getErrors().isEmpty()) {
				for(ResponseError mError : mOrderItem.getErrors()) {
					if(mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)
							|| mError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK)
							|| mError.getErrorCode().equals(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING)
							|| mError.getErrorCode().equals("INVALID_ITEM_QUANTITY")
							|| mError.getErrorCode().equals("INVALID_SHIPPING_ADDRESS")
							|| mError.getErrorCode().equals(ResponseError.ERROR_CART_UPDATE)
							|| mError.getErrorCode().equals(ResponseError.ERROR_FORTHCOMING_PRODUCTS)) {
						isOutOfStock = true;
						iCallback.success(mOrderItem);
						break;
					}
				}
				if(!isOutOfStock) {
					iCallback.failure(mOrderItem.getErrors().get(0));
				}
			}else{
				iCallback.failure(new ResponseError("", mOrderItem.getStatus().name()));
			}
		}

	}

	private void recordGAUpdateShippingBillingFailure(boolean isBillingAddress, String orderId, long price) {
	}

	/**
	 * reset order item to a fresh instance
	 */
	public void setOrderItem () {
		// Discards the held order, so the next getOrderItem call sees the status of a new Order
		// instance.
		mOrderItem = new Order();
	}

	/**
	 * to save the order item
	 * @param order
	 */
	public void setOrderItem(Order order) {
		mOrderItem = order;
	}

	/**
	 * @return Order entity
	 */
	public Order getOrderItem() {
		return mOrderItem;
	}

	/**
	 * to set the refresh purpose
	 * @param fetchFreshData
	 */
	public void setRefershCart(boolean fetchFreshData) {
		mFetchFreshData = fetchFreshData;
	}

	public boolean getRefershCart() {
		return mFetchFreshData;
	}

	/**
	 * Error handling for set address calls
	 * @param mOrderItem
	 */
	private void handleOrderItem(Order mOrderItem) {

		// Item names in the rewritten messages come from CartFeature's temporary cart item list.
		List<CartItem> mCartItemList = CartFeature.getInstance().getTempCartItemList();
		ListIterator<ResponseError> mIterator = mOrderItem.getErrors().listIterator();

		while(mIterator.hasNext()) {
			ResponseError mError = mIterator.next();
			// Codes are matched ignoring case. The stock and delivery constants are trimmed before
			// comparing.
			if (mError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING.trim()) || mError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING.trim())
					|| mError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK.trim())) {
				// Replaces the current element through the iterator, so the list returned by
				// getErrors holds the rewritten error afterwards.
				mIterator.set(setOutOfStockError(mError, mCartItemList));
			}

			// Tested against the original error rather than the replacement just set, so each
			// check depends only on the code received.
			if (mError.getErrorCode().trim().equalsIgnoreCase(ResponseError.ERROR_CART_UPDATE.trim())) {
				mIterator.set(setUpdateCartError(mError, mCartItemList));
			}
		}
	}

	/**
	 * fetch fresh cart items and set error mesage
	 * @param mError
	 * @param mCartItems
	 * @return
	 */
	private ResponseError setUpdateCartError(ResponseError mError, List<CartItem> mCartItems) {
		String mItemName = "";
		String mMgs;
		// The message is expected as colon-separated parts. Every part is compared against cart
		// item ids, and the second part becomes the trailing text.
		String[] mIdList = mError.getErrorMessage().split(":");
		ResponseError mErrorItem;

		for (CartItem mCartItem : mCartItems) {
			for (int i = 0; i < mIdList.length; i++) {
				if (mCartItem.getCartItemId().trim().equals(mIdList[i].trim())) {
					// Each matching cart item adds one line of "title type value".
					mItemName = mItemName.concat(mCartItem.getTitle()+" "+mCartItem.getType()+" "+mCartItem.getValue()+"\n");
				}
			}
		}

		// Example: for "id7:Quantity changed" where id7 is a Shirt in Size M, the result is "Shirt
		// Size M\nQuantity changed".
		mMgs = mItemName	 + mError.getErrorMessage().split(":")[1];
		mErrorItem = new ResponseError();
		mErrorItem.setErrorCode(mError.getErrorCode());
		mErrorItem.setErrorMessage(mMgs);

		return mErrorItem;
	}

	/**
	 * fetch fresh cart items and set error mesage
	 * @param mError
	 * @param mCartItems
	 * @return
	 */
	private ResponseError setOutOfStockError(ResponseError mError, List<CartItem> mCartItems) {

		try {
			// Text after the first colon is a comma-separated id list.
			String mErrorIds = mError.getErrorMessage().split(":")[1];
			String[] mIdList = mErrorIds.split(",");
			String [] mSplitError = mError.getErrorMessage().split(":");
			// The id list part is replaced by a bare colon, and the item lines are appended after
			// it.
			mSplitError[1] = ":";
			ResponseError mErrorItem;

			for (CartItem mCartItem : mCartItems) {
				for (int i = 0; i < mIdList.length; i++) {
					if (mCartItem.getCartItemId().trim().equals(mIdList[i].trim())) {
						// The type is left out when it is NOITEM, ignoring case. Example: "Out of
						// stock:a1,b2" with a1 a Shirt in Size M becomes "Out of stock:\nShirt
						// Size M".
						mSplitError[1] = mSplitError[1].concat("\n" + mCartItem.getTitle() + " " + (mCartItem.getType().
								trim().toString().equalsIgnoreCase("NOITEM") == false ? mCartItem.getType() : "") + " "
								+ mCartItem.getValue());
					}
				}
			}

			mErrorItem = new ResponseError();
			mErrorItem.setErrorCode(mError.getErrorCode());
			mErrorItem.setErrorMessage(mSplitError[0] + mSplitError[1]);

			return mErrorItem;

		} catch (Exception e) {
			// message not in the expected "text:ids" form, keep it unchanged
			return mError;
		}
	}

}
