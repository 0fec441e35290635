/*
 * Wraps a single billing address from JSON, created empty so getBillingAddress is non-null when
 * the key is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class UserBillingAddressDetail extends BaseEntity{
    @SerializedName("billingAddress")
    private Address mBillingAddress;

    public UserBillingAddressDetail() {
        super();
        this.mBillingAddress = new Address();
    }

    public Address getBillingAddress() {
        return mBillingAddress;
    }
}
