/*
 * Reads an order id from the JSON value key, defaulting to an empty string.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class VerifySubOrderDetails {

    @SerializedName("value")
    private String mOrderId;


    public VerifySubOrderDetails() {
        mOrderId = "";
    }


    public String getOrderId() {
        return mOrderId;
    }
}
