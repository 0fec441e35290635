/*
 * Holds one filter with its code, name, display name, list of FilterValues and a selected flag,
 * built from JSON, from a Parcel or by hand. getClone makes an independent copy whose value list
 * holds fresh FilterValues, so selection changes on the copy do not reach the source.
 */
package com.lorretia.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents complete json object defined for the Filter options.
 */

public class Filter {
    @SerializedName("filterCode")
    private String filterCode;

    @SerializedName("name")
    private String name;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("filterValues")
    private List<FilterValues> filterValues;

    private boolean selected;

    public Filter() {
        filterValues = new ArrayList<>();
        name = "";
        displayName = "";
        filterCode = "";
    }

    /**
     * Keeps the given list as is and leaves selected false.
     */
    public Filter(String code, String name, String dName, List<FilterValues> values) {
        filterCode = code;
        this.name = name;
        displayName = dName;
        filterValues = values;
    }

    /**
     * Reads the name, display name, code, the selected flag as an int where 1 means true, and then
     * the values list, in that order; the parcel must have been written in the same order.
     */
    public Filter(Parcel parcel) {
        name = parcel.readString();
        displayName = parcel.readString();
        filterCode = parcel.readString();
        selected = parcel.readInt() == 1;
        filterValues = new ArrayList<>();
        parcel.readList(filterValues, FilterValues.class.getClassLoader());
    }

    public String getCode() {
        return filterCode;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilterCode() {
        return filterCode;
    }

    public List<FilterValues> getFilterValues() {
        return filterValues;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies the argument, not this instance; a null value list in the source becomes an empty one
     * in the copy.
     */
    public Filter getClone(Filter toClone) {
        Filter filter = new Filter();
        filter.displayName = toClone.displayName;
        filter.filterCode = toClone.filterCode;
        filter.name = toClone.name;
        filter.selected = toClone.selected;
        filter.filterValues = new ArrayList<>();
        if(toClone.filterValues != null) {
            for (FilterValues values : toClone.filterValues) {
                filter.filterValues.add(values.getClone(values));
            }
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Filter: ");
        builder.append(displayName).append("_");
        builder.append(filterCode).append("_");
        // The list prints through each FilterValues.toString, e.g. "Filter:
        // Color_c1_[FilterValues: 3_Red_true_false]_color_false".
        builder.append(filterValues).append("_");
        builder.append(name).append("_");
        builder.append(selected);
        return builder.toString();
    }
}
