/*
 * Product summary attached to a review: id, title and image address, read by Gson from
 * "productId", "productTitle" and "imageUrl".
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ReviewedProduct  {

    @SerializedName("productId")
    private String mProductId;

    @SerializedName("productTitle")
    private String mTitle;

    @SerializedName("imageUrl")
    private String mImageUrl;

    /**
     * Empty defaults keep each getter non-null when the response omits a key.
     */
    public ReviewedProduct(){
        mProductId = "";
        mTitle = "";
        mImageUrl = "";
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return  mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
