/*
 * Wraps a wish list taken from the JSON responseData key, together with an auth string. The
 * no-argument constructor starts with an empty wish list and an empty key, while the constructor
 * taking a list also sets the inherited status to OKAY.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class WishListResponse extends BaseEntity {
    @SerializedName("responseData")
    private WishList mWishList;
    @SerializedName("hs18_auth_app")
    private String mAuthKey;

    public WishListResponse(){
        this.mWishList = new WishList();
        this.mAuthKey = "";
    }

    public WishListResponse(WishList wishList) {
        this.mWishList = wishList;
        this.setStatus(Status.OKAY);
    }


    public WishList getWishList() {
        return mWishList;
    }

    public void setWishListResponseData(WishList mWishList) {
        this.mWishList = mWishList;
    }


}
