/*
 * A review returned together with its product details; the first-review flag, modified date and
 * product getters are overridden to read this subclass's own fields rather than the parent's
 * private ones.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class Review extends ReviewDetails {

    @SerializedName("firstReview")
    private boolean mFirstReview;

    @SerializedName("modifiedDate")
    private long mModifiedDate;

    @SerializedName("productDetails")
    private ReviewedProduct mReviewedProduct = new ReviewedProduct();

    @Override
    public boolean isFirstReview() {
        return mFirstReview;
    }

    @Override
    public long getModifiedDate() {
        return mModifiedDate;
    }

    @Override
    public ReviewedProduct getReviewedProduct() {
        return mReviewedProduct;
    }

}
