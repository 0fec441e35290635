/*
 * Gson-mapped cart line: each @SerializedName ties a field to its JSON key, and fields with
 * initializers keep those values when the key is absent. Identity for equals and hashCode rests on
 * cartItemId, while ordering rests on creation date. updateCartItem patches four fields in place
 * and leaves the rest as parsed.
 */
package com.lorretia.cart;

import com.google.gson.annotations.SerializedName;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CartAdditionalInfo;

/**
 * This class is the entity class for CartItem.
 */
public class CartItem extends BaseEntity implements Comparable<CartItem> {

    /**
     * The identity key for equals and hashCode. Changing it with setCartItemId while the item sits
     * in a HashSet, or serves as a HashMap key, leaves it filed under the old hash.
     */
    @SerializedName("cartItemId")
    private String mCartItemId = "";

    @SerializedName("cartItemTitle")
    private String mTitle = "";

    @SerializedName("categoryId")
    private String mCategoryId = "";

    @SerializedName("productId")
    private String mProductId = "";

    @SerializedName("cartLineItemId")
    private String mLineItemId = "";

    @SerializedName("cartItemCreatedBy")
    private String mCreatedBy = "";

    @SerializedName("cartItemFreebie")
    private String mFreebie = "";

    @SerializedName("cartItemType")
    private String mType = "";

    @SerializedName("cartItemValue")
    private String mValue = "";

    @SerializedName("rootCategoryId")
    private String mRootCategoryId = "";

    @SerializedName("lineItemImageUrl")
    private String mImageUrl = "";

    @SerializedName("maxOrderableQty")
    private int mMaxOrderableQty = 0;

    @SerializedName("cartItemCreationDate")
    private long mCreationDate = 0L;

    /**
     * JSON basePrice, returned by getPrice. getTotalPrice returns itemTotalBasePrice instead.
     */
    @SerializedName("basePrice")
    private int mPrice = 0;

    @SerializedName("itemQuantity")
    private int mQuantity = 0;

    @SerializedName("additionalInfo")
    private CartAdditionalInfo mAdditionalInfo = new CartAdditionalInfo();

    @SerializedName("stockQty")
    private int mStockQty = 0;

    @SerializedName("tax")
    private int mTax = 0;

    @SerializedName("shipmentCharge")
    private int mShippingCharge = 0;

    /**
     * Has no initializer, so it stays 0 when the JSON omits origPrice.
     */
    @SerializedName("origPrice")
    private int origPrice;

    @SerializedName("errorCode")
    private String mErrorCode;

    @SerializedName("errorMessage")
    private String mErrorMessage;

    /**
     * Stays 0 when absent; exposed through getTotalPrice, not getPrice.
     */
    @SerializedName("itemTotalBasePrice")
    private int mTotalPrice;

    public void setCartItemId(String cartItemId) {
        this.mCartItemId = cartItemId;
    }

    public String getCartItemId() {
        return mCartItemId;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getLineItemId() {
        return mLineItemId;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public long getCreationDate() {
        return mCreationDate;
    }

    public String getFreebie() {
        return mFreebie;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public String getRootCategoryId() {
        return mRootCategoryId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getTotalPrice() {
        return mTotalPrice;
    }

    public int getMaxOrderableQty() {
        return mMaxOrderableQty;
    }

    public CartAdditionalInfo getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public int getStockQty() {
        return mStockQty;
    }

    public int getTaxValue() {
        return mTax;
    }

    public int getShippingCharge() {
        return mShippingCharge;
    }

    public int getOrigPrice() {
        return origPrice;
    }

    /**
     * Two items whose cartItemId values match and are non-null are equal whatever their other
     * fields hold. Otherwise the result falls back to BaseEntity's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CartItem) {
            CartItem ci = (CartItem) o;
            if (ci.getCartItemId() != null && ci.getCartItemId().equals(getCartItemId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals for equal ids, since equal ids give equal hashes.
        return getCartItemId().hashCode();
    }

    // Newest items first
    @Override
    public int compareTo(CartItem cartItem) {
        // The arguments are swapped so that larger creation times sort first: an item created at
        // 200 comes before one created at 100. Items with equal dates compare as 0 even when their
        // ids differ, so a TreeSet keeps only one of them.
        return Long.compare(cartItem.getCreationDate(), this.getCreationDate());
    }

    /**
     * Overwrites only the creation date, stock, type and value; price, quantity and ids keep their
     * parsed values. Changing the date also moves the item in sorted order.
     */
    public void updateCartItem(long creationDate, int stockQty, String type, String value) {
        this.mCreationDate = creationDate;
        this.mStockQty = stockQty;
        this.mType = type;
        this.mValue = value;
    }
}
