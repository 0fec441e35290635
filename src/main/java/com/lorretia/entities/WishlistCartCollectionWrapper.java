/*
 * Maps a response that carries an auth string and a wish-list cart collection under responseData.
 * The constructor sets both to empty values, so a newly built wrapper returns non-null values from
 * both getters.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Outer JSON pojo, which should contain the top level JSON string.
 */

public class WishlistCartCollectionWrapper extends BaseEntity {
    @SerializedName("hs18_auth_app")
    private String mAuthKey;
    @SerializedName("responseData")
    private WishListCartCollection mWishlistCartCollection;

    public WishlistCartCollectionWrapper(){
        this.mAuthKey = "";
        this.mWishlistCartCollection = new WishListCartCollection();
    }

    public WishListCartCollection getWishlistCartCollection() {
        return mWishlistCartCollection;
    }

    public String getAuthKey() {
        return mAuthKey;
    }
}
