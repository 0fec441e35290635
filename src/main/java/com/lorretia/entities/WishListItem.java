/*
 * Represents one saved product in a wish list, built either from JSON or locally from product
 * details. Local items take the current time as their creation date and are flagged as needing
 * sync, while JSON-built items start unflagged. Equality compares product ids only, which is what
 * WishList relies on to block duplicates.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.MathUtils;

import java.util.List;

public class WishListItem {

    /**
     * Kept as text, as JSON supplies it, and parsed into a number on each call to
     * getItemCreationDate.
     */
    @SerializedName("createDate")
    private String itemCreationDate;

    @SerializedName("productDetails")
    private WishListProduct mWishListProduct;

    @SerializedName("productId")
    private String productId;

    @SerializedName("title")
    private String productTitle;

    @SerializedName("itemId")
    private String itemId;

    /**
     * Starts empty and is set through setCartLineItemId.
     */
    private String mCartLineItemId;

    private boolean isSyncNeeded;

    public WishListItem() {
        mCartLineItemId = "";
        productId = "";
        productTitle = "";
        itemId = "";
        itemCreationDate = "";
        mWishListProduct = new WishListProduct();
        isSyncNeeded = false;
    }

    public WishListItem(String productId, String itemId, String productTitle, String imageUrl, int productPrice) {
        mCartLineItemId = "";
        this.productId = productId;
        this.itemId = itemId;
        this.productTitle = productTitle;
        // The current time is turned into text so it matches the string form that JSON supplies.
        this.itemCreationDate = String.valueOf(DateUtils.getCurrentTime());
        this.mWishListProduct = new WishListProduct();
        this.mWishListProduct.setImageUrl(imageUrl);
        this.mWishListProduct.setSellingPrice(productPrice);
        isSyncNeeded = true;
    }

    public String getCartLineItemId() {
        return mCartLineItemId;
    }

    public void setCartLineItemId(String itemId) {
        mCartLineItemId = itemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productTitle;
    }

    public String getItemId() {
        return itemId;
    }

    public WishListProduct getWishListProduct() {
        return mWishListProduct;
    }

    public long getItemCreationDate() {
        return MathUtils.getParsedValue(itemCreationDate);
    }

    public boolean IsSyncNeeded() {
        return isSyncNeeded;
    }

    /**
     * Takes the id of the first product item only; an empty list leaves itemId unchanged.
     */
    public void setProductItemDetail(List<ProductItem> listProductItems) {
        if (listProductItems.size() > 0) {
            itemId = listProductItems.get(0).getId();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WishListItem) {
            WishListItem wishListItem = (WishListItem) o;
            return productId.equals(wishListItem.productId);
        }
        return false;
    }
}
