/*
 * A key paired with a true or false flag telling whether that self-service option is available,
 * read from "key" and "value".
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SelfServiceSubOrderOptions extends BaseEntity {

    @SerializedName("key")
    private String mSelfServiceOptionKey;

    @SerializedName("value")
    private boolean isSelfServiceOptionAvailable;

    public SelfServiceSubOrderOptions() {
        mSelfServiceOptionKey = "";
        isSelfServiceOptionAvailable = false;
    }

    public String getSelfServiceOptionKey() {
        return mSelfServiceOptionKey;
    }

    /**
     * Boxes the primitive field, so the result is never null and is false when the key was absent.
     */
    public Boolean isSelfServiceOptionAvailable(){
        return isSelfServiceOptionAvailable;
    }
}
