/*
 * Holds the phone number from the "phone" key; the setter stores the given value and returns it
 * back.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class PhoneNumberResponse extends BaseEntity {
    @SerializedName("phone")
    private String mPhoneNumber = "";

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        return mPhoneNumber;
    }
}
