/*
 * Holds an order's price totals and any applied gift coupon, discount coupon or shipping pass
 * code. From these it derives whether a discount applies, its amount and the code to show.
 * TextUtils.isEmpty decides presence, so null and empty strings both count as absent.
 */
package com.lorretia.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Pricing {

    @SerializedName("orderGrossPrice")
    private int orderGrossPrice;

    @SerializedName("prepaidShippingDiscountPayblePrice")
    private int prepaidShippingDiscountPayblePrice;

    @SerializedName("payablePrice")
    private int payablePrice;

    @SerializedName("totalTax")
    private int mTotalTax;

    @SerializedName("totalBasePrice")
    private int mTotalBasePrice;

    @SerializedName("paymentModeDiscount")
    private int mPaymentModeDiscount;

    /**
     * Not mapped by Gson; isDiscountApplied recomputes it on every call, so the stored value is
     * only the last result.
     */
    private boolean isDiscountApplied = false;

    @SerializedName("discountCoupon")
    private String discountCoupon = "";

    @SerializedName("discountCouponRedemptionAmount")
    private int discountCouponRedemptionAmount;

    @SerializedName("giftCoupon")
    private String giftCoupon = "";

    @SerializedName("shippingPassCode")
    private String mShippingPassCode;

    @SerializedName("giftCouponRedemptionAmount")
    private int giftCouponRedemptionAmount;

    @SerializedName("loyaltyCouponApplied")
    private boolean isLoyaltyApplied = false;

    public boolean isLoyaltyApplied() {
        return isLoyaltyApplied;
    }

    public int getOrderGrossPrice() {
        return orderGrossPrice;
    }

    public int getPayablePrice() {
        return payablePrice;
    }

    public int getPrepaidShippingDiscountPayblePrice() {
        return prepaidShippingDiscountPayblePrice;
    }

    public int getTotalTax() {
        return mTotalTax;
    }

    public int getTotalBasePrice() {
        return mTotalBasePrice;
    }

    public int getPaymentModeDiscount() {
        return mPaymentModeDiscount;
    }

    public boolean isDiscountApplied() {
        // Any one non-empty code among the three makes this true; for example, a shipping pass
        // code alone gives true.
        if (TextUtils.isEmpty(giftCoupon) && TextUtils.isEmpty(discountCoupon) &&
                TextUtils.isEmpty(mShippingPassCode)) {
            isDiscountApplied = false;
        } else {
            isDiscountApplied = true;
        }
        return isDiscountApplied;
    }

    public int getDiscountAmount() {
        if (isDiscountApplied()) {
            // A non-zero discount coupon amount wins, otherwise the gift amount is returned: for
            // example, discount 0 and gift 150 returns 150.
            if (discountCouponRedemptionAmount != 0) {
                return discountCouponRedemptionAmount;
            } else {
                return giftCouponRedemptionAmount;
            }
        }
        return 0;
    }

    public String getDiscountCouponCode() {
        // The order of preference is gift, then discount, then shipping pass, whereas
        // getDiscountAmount prefers the discount coupon amount.
        if (!TextUtils.isEmpty(giftCoupon)) {
            return giftCoupon;
        } else if (!TextUtils.isEmpty(discountCoupon)) {
            return discountCoupon;
        } else if (!TextUtils.isEmpty(mShippingPassCode)) {
            return mShippingPassCode;
        } else {
            return "";
        }
    }

}
