/*
 * Describes one status step of an order: its from and to states, dates, location and tracking
 * text, all read-only and filled by Gson. Each value is kept as a raw String with no default, so
 * it stays null when its key is absent. The @Expose marks matter only to a Gson instance built to
 * require them.
 */
package com.lorretia.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderStatusList {
    @SerializedName("actualDate")
    @Expose
    private String actualDate;
    /**
     * The key is spelled "expectedtDate" and must match the JSON exactly; the getter keeps the
     * same spelling.
     */
    @SerializedName("expectedtDate")
    @Expose
    private String expectedtDate;
    @SerializedName("fromState")
    @Expose
    private String fromState;
    @SerializedName("fromDateActual")
    @Expose
    private String fromDateActual;
    @SerializedName("shippedTrackData")
    @Expose
    private String shippedTrackData;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("toState")
    @Expose
    private String toState;

    public String getExpectedtDate() {
        return expectedtDate;
    }

    public String getActualDate() {
        return actualDate;
    }
    public String getFromState() {
        return fromState;
    }

    public String getLocation() {
        return location;
    }
    public String getToState() {
        return toState;
    }
    public String getFromDateActual() {
        return fromDateActual;
    }

    public String getShippedTrackData() {
        return shippedTrackData;
    }


}
