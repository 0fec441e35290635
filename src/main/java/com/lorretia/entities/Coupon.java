package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon offered at checkout. Two coupons are equal when their codes match, so a set drops
 * duplicates.
 */
public class Coupon {

    @SerializedName("couponCode")
    private String mCouponCode = "";

    public String getCouponCode() {
        return mCouponCode;
    }

    /**
     * Compares codes exactly; two null codes are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Coupon) {
            String otherCode = ((Coupon) obj).mCouponCode;
            return (mCouponCode == null) ? otherCode == null : mCouponCode.equals(otherCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (mCouponCode == null) ? 0 : mCouponCode.hashCode();
    }
}
