/*
 * Wraps the order data list read from the JSON key "orderData". The list starts empty, so a
 * missing key yields no entries.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MergeVerificationData extends BaseEntity {

    @SerializedName("orderData")
    private List<OrderData> mOrderData;

    public MergeVerificationData() {
        mOrderData = new ArrayList<>();
    }

    public List<OrderData> getOrderData() {
        return mOrderData;
    }
}
