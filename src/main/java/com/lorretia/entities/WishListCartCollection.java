/*
 * Pairs a cart with a wish list from one JSON reply, and lets callers swap in a new cart or
 * refresh the wish list contents.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class WishListCartCollection {

	@SerializedName("cart")
	private Cart mCart;

	@SerializedName("userSavedProdList")
	private WishList mWishList;

	public WishListCartCollection() {
		super();
		this.mCart = new Cart();
		this.mWishList = new WishList();
	}

	public CartResponse getCartResponse(String errorCode) {
		return new CartResponse(errorCode, mCart);
	}

	public void setCart(CartResponse response) {
		mCart = response.getCart();
	}

	public WishList getWishListResponseData() {
		return mWishList;
	}

	/**
	 * Copies items into the held list instead of replacing the list, so references to the held
	 * WishList stay valid and see the new items in the other list's sorted order.
	 */
	public void updateWishlist(WishList mWishList) {
		this.mWishList.getWishListItems().clear();
		this.mWishList.getWishListItems().addAll(mWishList.getWishListItems());
	}

	public Cart getCart() {
		return mCart;
	}

}
