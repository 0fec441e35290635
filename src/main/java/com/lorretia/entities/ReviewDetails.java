/*
 * One product review as carried by Gson, holding rating, title, text, author, abuse flag and
 * helpful-vote counts. The no-argument constructor fills the strings and the product with empty
 * defaults, while the five-argument one builds a review from local values, leaving the review id
 * empty and the product null. Identity rests on the review id: equals matches ids and hashCode
 * hashes the same string.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ReviewDetails extends BaseEntity {
    @SerializedName("createDate")
    private long mCreationDate;

    @SerializedName("rating")
    private float mUserRating;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("isVerified")
    private boolean mVerified;

    @SerializedName("firstReview")
    private boolean mFirstReview;

    @SerializedName("modifiedDate")
    private long mModifiedDate;

    @SerializedName("reviewId")
    private String mReviewId;

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("comment")
    private String mReviewComment;

    @SerializedName("abuseFlag")
    private boolean mReportedAbuse;

    @SerializedName("yesFlagCount")
    private int mYesFlagCount;

    @SerializedName("noFlagCount")
    private int mNoFlagCount;

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("productDetails")
    private ReviewedProduct mReviewedProduct;

    /**
     * Has no JSON key annotation, so Gson matches it by the field name itself; only the
     * five-argument constructor gives it a real value.
     */
    private String mProductId;

    public ReviewDetails(){
        this.mReviewId="";
        this.mUserName="";
        this.mReviewComment="";
        this.mTitle="";
        this.mUserId="";
        this.mProductId="";
        mReviewedProduct =new ReviewedProduct();
    }

    /**
     * mReviewedProduct is not set here, so getReviewedProduct returns null for reviews built this
     * way; creation date, flags and counts keep their zero defaults.
     */
    public ReviewDetails(String review,String userName,String title,float rating,String productId){
        this.mReviewComment=review;
        this.mUserName=userName;
        this.mUserId="";
        this.mTitle=title;
        this.mUserRating=rating;
        this.mProductId=productId;
        this.mReviewId="";
    }

    /**
     * Returns the same field as getUserName.
     */
    public String getNameOfUsers() {
        return mUserName;
    }

    public long getCreationDate(){
        return mCreationDate;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getReviewId() {
        return mReviewId;
    }

    public String getReview() {
        return mReviewComment;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getUserRating() {
        return mUserRating;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isReportedAbuse() {
        return mReportedAbuse;
    }

    public void setReportedAbuse(boolean isReportedAbuse) {
        this.mReportedAbuse = isReportedAbuse;
    }

    public int getNoFlagCount() {
        return mNoFlagCount;
    }

    public int getYesFlagCount() {
        return mYesFlagCount;
    }

    public String getProductId(){
        return mProductId;
    }

    @Override
    public int hashCode() {
        // Review ids may be empty for reviews not yet posted, so hash the string as equals compares it
        return mReviewId != null ? mReviewId.hashCode() : 0;
    }

    public boolean isFirstReview() {
        return mFirstReview;
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }

    public ReviewedProduct getReviewedProduct() {
        return mReviewedProduct;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ReviewDetails){
            ReviewDetails review =(ReviewDetails)o;
            // Two reviews with equal ids are equal, including two unposted reviews that both hold
            // the empty id; a null id on the other side falls back to identity.
            if(review.getReviewId()!=null && review.getReviewId().equals(mReviewId)){
                return true;
            }
        }
        return super.equals(o);
    }
}
