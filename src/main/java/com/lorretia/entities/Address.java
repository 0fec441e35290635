package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A user's postal address, as listed in the address book and held by orders. Also the result of
 * adding or editing an address. Every field starts empty, not null, so an absent key still gives
 * "" or an empty title, city or state.
 */
public class Address extends BaseEntity {

    @SerializedName("addressId")
    private String mAddressId = "";

    /**
     * The text "true" or "false", compared ignoring case by callers.
     */
    @SerializedName("isDefault")
    private String mIsDefault = "";

    @SerializedName("title")
    private Title mTitle = new Title();

    @SerializedName("firstName")
    private String mFirstName = "";

    @SerializedName("lastName")
    private String mLastName = "";

    @SerializedName("emailId")
    private String mEmailId = "";

    @SerializedName("mobile")
    private String mMobile = "";

    @SerializedName("addressLine1")
    private String mAddressLine1 = "";

    @SerializedName("addressLine2")
    private String mAddressLine2 = "";

    @SerializedName("city")
    private City mCity = new City();

    @SerializedName("state")
    private State mState = new State();

    @SerializedName("zipCode")
    private String mZipCode = "";

    public Address() {
        super();
    }

    public String getAddressId() {
        return mAddressId;
    }

    public String getIsDefault() {
        return mIsDefault;
    }

    public Title getTitle() {
        return mTitle;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmailId() {
        return mEmailId;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getAddressLine1() {
        return mAddressLine1;
    }

    public String getAddressLine2() {
        return mAddressLine2;
    }

    public City getCity() {
        return mCity;
    }

    public State getState() {
        return mState;
    }

    public String getZipCode() {
        return mZipCode;
    }

    /**
     * Joins with single spaces: title "Mr", first "A", last "B" gives "Mr A B". An empty address
     * gives two spaces, which callers trim to tell that no address is set.
     */
    public String getUserFullNameWithTitle() {
        return mTitle.getDescription() + " " + mFirstName + " " + mLastName;
    }
}
