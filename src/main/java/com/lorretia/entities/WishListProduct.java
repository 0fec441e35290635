/*
 * Holds one wish-list item as Gson maps it from JSON, using the serialized name on each field, and
 * exposes it through getters; only the image URL and selling price can be changed after mapping.
 * String fields start empty and the metadata starts as a new object, so an item whose JSON leaves
 * out those keys still returns non-null values from those getters. Launch data has no default, so
 * it stays null when its key is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class WishListProduct {
    @SerializedName("itemType")
    private String mItemType = "";
    @SerializedName("productId")
    private String mProductId = "";
    /**
     * The JSON key basePrice fills the selling price, which getSellingPrice returns and
     * setSellingPrice overwrites.
     */
    @SerializedName("basePrice")
    private int mSellingPrice;
    @SerializedName("mrp")
    private int mMrp;
    @SerializedName("discount")
    private int mDiscount;
    @SerializedName("productTitle")
    private String mProductTitle = "";
    @SerializedName("imageUrl")
    private String mProductImageUrl = "";
    @SerializedName("availableQuantity")
    private int mProductAvailableQuantity;
    @SerializedName("mComProductLaunchData")
    private ProductlaunchData mProductlaunchData;
    @SerializedName("metaData")
    private ProductMetaData mProductMetaData = new ProductMetaData();




    public String getItemType() {
        return mItemType;
    }
    public String  getProductId() {
        return mProductId;
    }
    public int getSellingPrice() {
        return mSellingPrice;
    }
    public int getMrp() {
        return mMrp;
    }
    public int getDiscount() {
        return mDiscount;
    }
    public String getProductTitle() {
        return mProductTitle;
    }
    public String getProductImageUrl() {
        return mProductImageUrl;
    }
    public int getProductAvailableQuantity() {
        return mProductAvailableQuantity;
    }
    public ProductlaunchData getProductlaunchData() {
        return mProductlaunchData;
    }
    public ProductMetaData getProductMetaData() { return mProductMetaData; }

    /**
     * Writes the field that getProductImageUrl reads.
     */
    public void setImageUrl(String imageUrl) {
        this.mProductImageUrl = imageUrl;
    }

    public void setSellingPrice(int sellingPrice) {
        this.mSellingPrice = sellingPrice;
    }
}
