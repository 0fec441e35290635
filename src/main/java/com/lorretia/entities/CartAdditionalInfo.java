package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sale details of a cart item. Not a flash sale, with an empty end time, when the keys are absent.
 */
public class CartAdditionalInfo implements Serializable {

    @SerializedName("isFlashSale")
    private boolean mIsFlashSale;

    /**
     * Sale end as epoch milliseconds in text form; callers parse it.
     */
    @SerializedName("saleEndTime")
    private String mSaleEndTime = "";

    public boolean getIsFlashSale() {
        return mIsFlashSale;
    }

    public String getSaleEndTime() {
        return mSaleEndTime;
    }
}
