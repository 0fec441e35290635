/*
 * Reports whether an order needs verification and carries the merge verification data for it.
 * Although the fields are declared below it, the constructor still sets the flag to false and
 * creates an empty MergeVerificationData before any JSON values are applied.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class VerifyOrderData extends BaseEntity {

    public VerifyOrderData() {
        super();
        this.mergeVerificationData = new MergeVerificationData();
        this.isVerficationRequired = false;
    }


    @SerializedName("mergeVerificationData")
    private MergeVerificationData mergeVerificationData;

    @SerializedName("verificationRequired")
    private boolean isVerficationRequired;

    public boolean isVerficationRequired() {
        return isVerficationRequired;
    }

    public MergeVerificationData getMergeVerificationData() {
        return mergeVerificationData;
    }
}
