/*
 * A key and value pair from a self-service list: "key" names the option and "value" holds its
 * label, service address and screen title.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SelfServiceOptions extends BaseEntity {

    @SerializedName("key")
    private String mSelfServiceOptionKey;

    @SerializedName("value")
    private SelfServiceOptionDetails mSelfServiceOptionDetails;

    public SelfServiceOptions() {
        mSelfServiceOptionKey = "";
        // Gives non-null details even when "value" is absent.
        mSelfServiceOptionDetails = new SelfServiceOptionDetails();
    }

    public String getSelfServiceOptionKey() {
        return mSelfServiceOptionKey;
    }

    public SelfServiceOptionDetails getSelfServiceOptionDetails() {
        return mSelfServiceOptionDetails;
    }
}
