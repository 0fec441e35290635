/*
 * Describes one order line read from JSON, with a sub-order detail object, a product title and an
 * item image URL.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class OrderData extends BaseEntity {

    /**
     * The JSON key "suborderId" maps to a whole detail object, not a plain id, and defaults to a
     * new empty instance. mProductTitle alone has no default and can be null.
     */
    @SerializedName("suborderId")
    private VerifySubOrderDetails mSubOrderDetails = new VerifySubOrderDetails();

    @SerializedName("productTitle")
    private String mProductTitle;

    @SerializedName("itemImageUrl")
    private String mItemImageUrl = "";

    public OrderData() {
    }

    public String getItemImageUrl() {
        return mItemImageUrl;
    }

    public VerifySubOrderDetails getSubOrderDetails() {
        return mSubOrderDetails;
    }

    public String getProductTitle() {
        return mProductTitle;
    }
}
