/*
 * Holds a user's profile from JSON: identity and contact fields, a gender flag, a birth date, a
 * Title and the hs18_auth_app string. The constructor sets most strings empty and creates a blank
 * Title, but leaves loyaltyText unset, so getLoyaltyText returns null when the JSON omits it.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class UserProfile extends BaseEntity{
	@SerializedName("loyaltyText")
	private String loyaltyText;

	@SerializedName("dateOfBirth")
	private String mDateOfBirth;

	@SerializedName("isMale")
	private boolean mMale;

	@SerializedName("userId")
	private String mUserId;

	@SerializedName("title")
	private Title mTitle;

	@SerializedName("emailId")
	private String emailId;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastName")
	private String lastName;
	
	@SerializedName("hs18_auth_app")
	private String hs18_auth_app;

	@SerializedName("phone")
	private String phone;
	
	public UserProfile() {
		super();
		this.mDateOfBirth = "";
		this.mMale = false;
		this.mUserId = "";
		this.mTitle = new Title();
		this.emailId = "";
		this.firstName = "";
		this.lastName = "";
		this.hs18_auth_app = "";
		this.phone = "";
	}

	public String getLoyaltyText() {
		return loyaltyText;
	}

	public String getDateOfBirth() {
		return mDateOfBirth;
	}
	

	public boolean isMale() {
		return mMale;
	}

	public String getUserId() {
		return mUserId;
	}

	public Title getTitle() {
		return mTitle;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getPhoneNumber() {
		return phone;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getHs18_auth_app() {
		return hs18_auth_app;
	}

	/**
	 * Joins the title description, first name and last name with single spaces; for example Dr, X
	 * and Y give "Dr X Y", and with all three still empty the result is two spaces.
	 */
	public String getUserFullNameWithTitle() {
		return mTitle.getDescription() + " " + firstName + " " + lastName;
	}
}
