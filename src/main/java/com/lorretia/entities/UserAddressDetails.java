/*
 * Holds a user's shipping addresses and billing address read from JSON, and picks the default
 * shipping address out of the list.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserAddressDetails extends BaseEntity {
    @SerializedName("shippingAddress")
    private List<Address> mAddressList;

    @SerializedName("billingAddress")
    private Address mBillingAddress;

    public UserAddressDetails() {
        super();
        this.mAddressList = new ArrayList<>();
        this.mBillingAddress = new Address();
    }

    /**
     * Scans every address and keeps the last one whose isDefault text reads true in any letter
     * case, so with two defaults the later one wins; with none it returns a new empty Address that
     * is not in the list.
     */
    public Address getDefaultShippingAddress() {
        Address defaultAddress = new Address();
        for (Address address : mAddressList) {
            if (address.getIsDefault().toLowerCase().equals("true")) {
                defaultAddress = address;
            }
        }
        return defaultAddress;
    }

    public List<Address> getAddressList() {
        return mAddressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.mAddressList = addressList;
    }

    public Address getUserBillingAddressDetail() {
        return mBillingAddress;
    }

    public void setUserBillingAddressDetail(Address billingAddress) {
        this.mBillingAddress = billingAddress;
    }

    /**
     * Returns the same billing address as getUserBillingAddressDetail.
     */
    public Address getUserBillingAddressDetails() {
        return mBillingAddress;
    }

}
