package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents complete json object
 * returned to check app id existence
 */

public class CheckAppIdResponse extends BaseEntity {
    @SerializedName("result")
    private Boolean mResult;

    public CheckAppIdResponse() {
        // Gives false when the JSON has no result key. The getter unboxes this value.
        mResult = Boolean.valueOf(false);
    }

    /**
     * @return the result returned by the service.
     */
    public boolean getAppIdResponse() {
        return mResult != null && mResult;
    }
}
