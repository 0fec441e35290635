/*
 * Pairs a coupon code with its FreebieImages, both preset to non-null defaults for missing JSON
 * keys; the setters let either be replaced after parsing.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoCoupon implements Serializable {

    @SerializedName("couponCode")
    private String mCouponCode = "";

    @SerializedName("freebieImage")
    private FreebieImages mFreebieImage = new FreebieImages();

    public String getCouponCode () {
        return mCouponCode;
    }


    public void setCouponCode(String couponCode) {
        this.mCouponCode = couponCode;
    }

    public FreebieImages getFreebieImage() {
        return mFreebieImage;
    }

    public void setFreebieImage(FreebieImages freebieImage) {
        this.mFreebieImage = freebieImage;
    }
}
