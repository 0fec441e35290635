/*
 * Wraps a user profile from the responseData key together with the hs18_auth_app string and an
 * edit permission flag. Editing is allowed by default, and getEditAllowed returns a boxed Boolean
 * that starts as true.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class UserResponse extends BaseEntity {
	@SerializedName("hs18_auth_app")
	private String hs18_auth_app;

	@SerializedName("responseData")
	private UserProfile mUserDetails;

	@SerializedName("allowIdentitiesUpdate")
	private Boolean isEditAllowed;

	public UserResponse() {
		super();
		this.mUserDetails = new UserProfile();
		this.isEditAllowed = true;
	}
	
	public UserProfile getUserDetails() {
		return mUserDetails;
	}

	public String getHs18_auth_app() {
		return hs18_auth_app;
	}

	public Boolean getEditAllowed() {
		return isEditAllowed;
	}
}
