/*
 * What one self-service option shows: a button label, the service address to open and a screen
 * title, read from "label", "service" and "screenTitle".
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SelfServiceOptionDetails extends BaseEntity {

    @SerializedName("label")
    private String mLabel;

    @SerializedName("service")
    private String mServiceUrl;

    @SerializedName("screenTitle")
    private String mScreenTitle;

    /**
     * Empty defaults keep the getters non-null when keys are missing.
     */
    public SelfServiceOptionDetails() {
        mLabel = "";
        mServiceUrl = "";
        mScreenTitle = "";
    }

    public String getButtonLabel() {
        return mLabel;
    }

    public String getSelfServiceUrl() {
        return mServiceUrl;
    }

    public String getWebViewScreenTitle() {
        return mScreenTitle;
    }
}
