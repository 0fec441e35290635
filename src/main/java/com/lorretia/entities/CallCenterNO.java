package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Helpline numbers from the startup data: one for product pages, one for live TV and one for
 * general support. Each item is created up front, so a missing key still leaves a non-null item.
 */
public class CallCenterNO {

    @SerializedName("pdp")
    private CustomerSupportNumberItem mPdpTvCallDetails = new CustomerSupportNumberItem();

    @SerializedName("liveTv")
    private CustomerSupportNumberItem mLiveTvCallDetails = new CustomerSupportNumberItem();

    @SerializedName("support")
    private CustomerSupportNumberItem mSupportCallDetails = new CustomerSupportNumberItem();

    public CustomerSupportNumberItem getPdpTvCallDetails() {
        return mPdpTvCallDetails;
    }

    public CustomerSupportNumberItem getLiveTvCallDetails() {
        return mLiveTvCallDetails;
    }

    public CustomerSupportNumberItem getSupportCallDetails() {
        return mSupportCallDetails;
    }
}
