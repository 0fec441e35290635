/*
 * Holds support phone numbers read from JSON: a display number, a call number and a click-to-call
 * number.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerSupportNumberItem {

    @SerializedName("displayNumber")
    private String displayNumber = "";

    @SerializedName("callNumber")
    private String callNumber = "";

    @SerializedName("clickToCallNumber")
    private String clickToCallNumber;

    public String getDisplayNumber() {
        return (null == displayNumber) ? "" : displayNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    /**
     * Null becomes "", as in getDisplayNumber; getCallNumber returns its field as is.
     */
    public String getClickToCallNumber() {
        return (null == clickToCallNumber) ? "" : clickToCallNumber;
    }
}
