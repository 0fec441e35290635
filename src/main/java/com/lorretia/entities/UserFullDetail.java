/*
 * Combines a user's profile and address details, read from the profile and addresses JSON keys.
 * Both start as empty objects and can be swapped through the setters, so callers can replace
 * either part on its own.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class UserFullDetail extends BaseEntity {

    @SerializedName("addresses")
    private UserAddressDetails mUserAddressDetails;

    @SerializedName("profile")
    private UserProfile mUserProfileDetails;

    public UserFullDetail() {
        super();
        this.mUserProfileDetails = new UserProfile();
        this.mUserAddressDetails = new UserAddressDetails();
    }

    public UserProfile getUserProfileDetails() {
        return mUserProfileDetails;
    }

    public void setUserProfileDetails(UserProfile profileDetails) {
        this.mUserProfileDetails = profileDetails;
    }

    public UserAddressDetails getUserAddressDetails() {
        return mUserAddressDetails;
    }

    public void setUserAddressDetails(UserAddressDetails addressDetails) {
        this.mUserAddressDetails = addressDetails;
    }

}
