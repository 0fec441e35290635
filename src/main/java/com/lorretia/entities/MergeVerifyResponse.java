/*
 * Reads the boolean JSON "result", which is false when absent, and returns it unboxed.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class MergeVerifyResponse extends BaseEntity {

    @SerializedName("result")
    private Boolean mResult = false;

    public boolean getMergeVerifyResponse() {
        return mResult;
    }
}
