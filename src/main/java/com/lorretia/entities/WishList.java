/*
 * Holds a wish list id, a result count and its items, with helpers that add items without
 * duplicates by product id and remove them again.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WishList extends BaseEntity {
	@SerializedName("wishListId")
	private String mWishListId;

	@SerializedName("numberOfResults")
	private int mNumberOfResults;

	@SerializedName("userSavedProdLineItem")
	private List<WishListItem> mWishListItemList;

	public WishList() {
		super();
		this.mWishListId = "";
		mWishListItemList = new ArrayList<>();
	}

	public String getWishListId() {
		return mWishListId;
	}

	public int getNumberOfResults() {
		return mNumberOfResults;
	}

	/**
	 * Sorts the stored list in place on every call, newest creation date first, then returns that
	 * same list, so edits made by the caller change this wish list; a null entry compares equal to
	 * anything.
	 */
	public List<WishListItem> getWishListItems() {
		Collections.sort(mWishListItemList, new Comparator<WishListItem>() {
			@Override
			public int compare(WishListItem lhs, WishListItem rhs) {
				if (lhs == null || rhs == null) {
					return 0;
				} else if (rhs.getItemCreationDate() < lhs.getItemCreationDate()) {
					return -1;
				} else if (rhs.getItemCreationDate() > lhs.getItemCreationDate()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return mWishListItemList;
	}

	/**
	 * contains relies on WishListItem.equals, so an item whose product id is already present is
	 * not added a second time.
	 */
	public void addItem(WishListItem item) {
		if (!mWishListItemList.contains(item)) {
			mWishListItemList.add(item);
		}
	}

	public void removeItem(WishListItem item) {
		mWishListItemList.remove(item);
	}

}
