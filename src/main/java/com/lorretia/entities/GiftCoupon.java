/*
 * Describes one coupon read from JSON: its code name, value, status, minimum cart value, category,
 * display texts for expiry, minimum cart and value, and terms. Two helpers test a category string
 * against the constant names of the two nested enums, which lets a caller sort a coupon into
 * refund or gift.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class GiftCoupon extends BaseEntity {

    @SerializedName("couponCodeName")
    private String mName = "";

    @SerializedName("couponValue")
    private int mValue;

    @SerializedName("status")
    private String mCouponStatus = "";

    /**
     * Defaults to -1 rather than 0, so an absent "minCartValue" key reads as -1, distinct from an
     * explicit 0.
     */
    @SerializedName("minCartValue")
    private int mMinCartValue = -1;

    @SerializedName("couponCategory")
    private String mCouponCategory = "";

    @SerializedName("expiryDateText")
    private String mExpiryDate = "";

    @SerializedName("minCartUIText")
    private String mMinCartUIValue = "";

    @SerializedName("valUIText")
    private String mCouponValueUIText = "";

    @SerializedName("termsAndConditions")
    private String mTermsAndConditions = "";
    
    public GiftCoupon() {}
    
    public String getName() {
        return mName;
    }
    
    public int getValue() {
        return mValue;
    }
    
    public String getExpiryDate() {
        return mExpiryDate;
    }
    
    public String getCouponStatus() {
        return mCouponStatus;
    }

    public int getMinCartValue() {
        return mMinCartValue;
    }

    public String getCouponCateory() {
        return mCouponCategory;
    }

    public String getMinCartUIValue() {
        return mMinCartUIValue;
    }

    public String getCouponUIValue() {
        return mCouponValueUIText;
    }

    public String getTermsAndConditions() {
        return mTermsAndConditions;
    }

    /**
     * Compares the argument, not this coupon's own category, with each RefundCouponCategory name
     * exactly and case-sensitively. For example, "REFUND_FREIGHT" gives true and "refund_freight"
     * gives false. A null argument throws NullPointerException.
     */
    public boolean isRefundCoupon(String couponCategory) {

        boolean isRefundCoupon = false;
        for (RefundCouponCategory refundCategory : RefundCouponCategory
                .values()) {

            if (couponCategory.equals(refundCategory.name())) {
                isRefundCoupon = true;
                break;
            }
        }

        return isRefundCoupon;
    }

    /**
     * Runs the same exact-name test against GiftCouponCategory, so "PROMO_OFFER" returns true. No
     * string can match both enums, because their constant names differ.
     */
    public boolean isGiftCoupon(String couponCategory) {

        boolean isGiftCoupon = false;
        for (GiftCouponCategory giftCategory : GiftCouponCategory.values()) {

            if (couponCategory.equals(giftCategory.name())) {
                isGiftCoupon = true;
                break;
            }
        }

        return isGiftCoupon;
    }

    public enum RefundCouponCategory {
        REFUND_PRODUCT_PARTIAL, REFUND_PRODUCT_FULL, REFUND_FREIGHT,
    }

    public enum GiftCouponCategory {
        PROMO_FREEBIE, PROMO_OFFER
    }
}
