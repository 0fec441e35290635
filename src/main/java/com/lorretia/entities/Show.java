/*
 * A show with its date, start and end times, type, name and product list. The three times are raw
 * long values from JSON, and nothing here converts them.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Show {

    @SerializedName("date")
    private long date;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("products")
    private List<Product> tVProducts;

    @SerializedName("showType")
    private String showType;

    @SerializedName("showName")
    private String showName;

    /**
     * Products, name and type default to empty so their getters are non-null; the three time
     * values default to 0.
     */
    public Show() {
        this.tVProducts = new ArrayList<>();
        showName = "";
        showType = "";
    }

    public long getDate() {
        return date;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Product> getProducts() {
        return tVProducts;
    }

    public String getShowType() {
        return showType;
    }

    public String getShowName() {
        return showName;
    }
}
