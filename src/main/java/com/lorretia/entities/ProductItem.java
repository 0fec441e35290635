/*
 * Holds one product as Gson reads it from JSON, with each field bound to a key by its
 * @SerializedName, and is Serializable so it can go through Java serialization. Identity rests
 * only on the item id: equals and hashCode both use it, so two instances with the same id collapse
 * into one entry in sets and maps. updateStockDetails refreshes price, stock, shipping and
 * delivery data from another copy of the product while keeping id, name and images, so an existing
 * instance can be updated in place.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductItem implements Serializable {

    /**
     * Fixed version number for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String getId() {
        return mId;
    }

    public int getMrp() {
        return mMrp;
    }

    public String getName() {
        return mName;
    }

    public int getSellingPrice() {
        return mSellingPrice;
    }

    public List<String> getLargeImageUrlList() {
        return mLargeImageUrlList;
    }

    public List<String> getMediumImageUrlList() {
        return mMediumImageUrlList;
    }

    public int getStockQuantity() {
        return mStockQuantity;
    }

    public String getTypeValue() {
        return mTypeValue;
    }

    public boolean isMobileImageAvailable() {
        return mMobileImageAvaliable;
    }

    public int getDiscount() {
        return mDiscount;
    }

    /**
     * Package-private, like getMinShippingDays and getDeliveryText, and read by updateStockDetails
     * in this class.
     */
    int getMaxShippingDays() {
        return mMaxShippingDays;
    }

    int getMinShippingDays() {
        return mMinShippingDays;
    }

    public List<String> getMobileImageList() {
        return mMobileImageList;
    }

    String getDeliveryText() {
        return mDeliveryText;
    }

    public int getMaxOrderableQty() {
        return mMaxOrderableQty;
    }

    public int getShippingCharges() {
        return mShippingCharges;
    }

    /**
     * Gson uses this no-argument constructor before filling fields, so keys absent from the JSON
     * leave these empty strings and empty lists instead of null.
     */
    public ProductItem() {

        mId = "";
        mName = "";
        mLargeImageUrlList = new ArrayList<>();
        mMediumImageUrlList = new ArrayList<>();
        mTypeValue = "";
        mMobileImageList = new ArrayList<>();
        mDeliveryMessage = "";
        mDeliveryText = "";

    }

    /**
     * Stores the given lists by reference. mDeliverable, mShippingCharges, mDeliveryMessage and
     * mDeliveryText are not parameters, so they stay false, 0 and null until updateStockDetails
     * copies them from another item.
     */
    public ProductItem(String mId, int mMrp, String mName, int mSellingPrice, List<String> mLargeImageUrlList,
                       List<String> mMediumImageUrlList, int mStockQuantity, String mTypeValue,
                       boolean mMobileImageAvaliable, int mDiscount, int mMaxShippingDays, int mMinShippingDays,
                       List<String> mMobileImageList, int mMaxOrderableQty) {

        this.mId = mId;
        this.mMrp = mMrp;
        this.mName = mName;
        this.mSellingPrice = mSellingPrice;
        this.mLargeImageUrlList = mLargeImageUrlList;
        this.mMediumImageUrlList = mMediumImageUrlList;
        this.mStockQuantity = mStockQuantity;
        this.mTypeValue = mTypeValue;
        this.mMobileImageAvaliable = mMobileImageAvaliable;
        this.mDiscount = mDiscount;
        this.mMaxShippingDays = mMaxShippingDays;
        this.mMinShippingDays = mMinShippingDays;
        this.mMobileImageList = mMobileImageList;
        this.mMaxOrderableQty = mMaxOrderableQty;

    }

    public String getDeliveryMessage() {
        return mDeliveryMessage;
    }

    /**
     * Set only by Gson or by updateStockDetails; neither constructor assigns it, so it defaults to
     * false.
     */
    @SerializedName("isItemDeliverable")
    private boolean mDeliverable;

    @SerializedName("shippingCharge")
    private int mShippingCharges;

    public boolean isDeliverable() {
        return mDeliverable;
    }

    @SerializedName("itemName")
    private String mName;

    @SerializedName("itemId")
    private String mId;

    @SerializedName("largeImageList")
    private List<String> mLargeImageUrlList;

    @SerializedName("mediumImageList")
    private List<String> mMediumImageUrlList;

    @SerializedName("itemValue")
    private String mTypeValue;

    @SerializedName("mrp")
    private int mMrp;

    /**
     * The JSON key "save" carries the value returned by getDiscount.
     */
    @SerializedName("save")
    private int mDiscount;

    @SerializedName("sellingPrice")
    private int mSellingPrice;

    @SerializedName("stockQuantity")
    private int mStockQuantity;

    @SerializedName("maxShippingDays")
    private int mMaxShippingDays;

    @SerializedName("minShippingDays")
    private int mMinShippingDays;

    @SerializedName("itemDeliveryMessage")
    private String mDeliveryMessage;

    @SerializedName("itemDeliveryText")
    private String mDeliveryText;

    @SerializedName("mobileImageList")
    private List<String> mMobileImageList;

    @SerializedName("mobileImage")
    private boolean mMobileImageAvaliable;

    @SerializedName("maxOrderableQty")
    private int mMaxOrderableQty;

    /**
     * Overriding the equals of ProductItem, as it is guaranteed that the item
     * id uniquely identifies the ProductItem.
     */
    @Override
    public boolean equals(Object o) {

        // instanceof is false for null and for unrelated types, so those return false; any
        // ProductItem, subclasses included, is equal once the ids match, whatever its price or
        // stock.
        if (o instanceof ProductItem) {
            return getId().equals(((ProductItem) o).getId());
        }
        return false;

    }

    /**
     * Overriding hashCode of ProductItem, as it is guaranteed that the item id
     * uniquely identifies the ProductItem.
     */
    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so updateStockDetails, which never touches the id,
        // leaves an item's bucket in hash-based collections unchanged.
        return mId.hashCode();
    }


    /**
     * Copies MRP, selling price, discount, stock quantity, shipping days and charges, and delivery
     * text, message and flag from item; id, name, images, type value, mobile image data and max
     * orderable quantity stay as they were.
     */
    public void updateStockDetails(ProductItem item){
        mMrp = item.getMrp();
        mSellingPrice = item.getSellingPrice();
        mStockQuantity = item.getStockQuantity();
        mDiscount = item.getDiscount();
        mMaxShippingDays = item.getMaxShippingDays();
        mMinShippingDays = item.getMinShippingDays();
        mDeliveryText = item.getDeliveryText();
        mDeliveryMessage = item.getDeliveryMessage();
        mDeliverable = item.isDeliverable();
        mShippingCharges = item.getShippingCharges();
    }
}
