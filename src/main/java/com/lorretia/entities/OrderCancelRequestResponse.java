/*
 * Holds a cancellation reply read from JSON: a result string plus success and refund messages.
 * Each is an empty string when its key is absent.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class OrderCancelRequestResponse extends BaseEntity {

    @SerializedName("result")
    private String mResponseStatus = "";

    @SerializedName("successMsg")
    private String mSuccessMsg = "";

    @SerializedName("refundMsg")
    private String mRefundMsg = "";

    public OrderCancelRequestResponse() { }

    public String getResponseStatus() {
        return mResponseStatus;
    }

    public String getSuccessMsg() {
        return mSuccessMsg;
    }

    public String getRefundMsg() {
        return mRefundMsg;
    }
}
