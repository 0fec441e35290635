/*
 * Holds one value of a filter, its count as text, and selected and not-applied flags. It is built
 * from JSON, a Parcel or a string, and getClone copies it field by field.
 */
package com.lorretia.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents complete json object defined for the Filter values.
 */

public class FilterValues {
    @SerializedName("value")
    public String values;

    @SerializedName("count")
    private String count;

    private boolean selected;

    private boolean isNotApplied;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isNotApplied() {
        return isNotApplied;
    }

    public void setNotApplied(boolean isNotApplied) {
        this.isNotApplied = isNotApplied;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    /**
     * Copies the argument, not this instance; the strings are shared by reference.
     */
    public FilterValues getClone(FilterValues toClone) {
        FilterValues values = new FilterValues();
        values.count = toClone.count;
        values.values = toClone.values;
        values.isNotApplied = toClone.isNotApplied;
        values.selected = toClone.selected;
        return values;
    }

    /**
     * Count defaults to "0"; the single-string constructor leaves count null.
     */
    public FilterValues() {
        values = "";
        count = String.valueOf(0);
    }

    public FilterValues(String value) {
        this.values = value;
    }

    /**
     * Reads the value, the count, then the two flags as ints where 1 means true; the writer must
     * use the same order.
     */
    public FilterValues(Parcel parcel) {
        values = parcel.readString();
        count = parcel.readString();
        selected = parcel.readInt() == 1;
        isNotApplied = parcel.readInt() == 1;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FilterValues: ");
        // Example: count "3", value "Red", selected true and not applied false give "FilterValues:
        // 3_Red_true_false".
        builder.append(count).append("_");
        builder.append(values).append("_");
        builder.append(selected).append("_");
        builder.append(isNotApplied);
        return builder.toString();
    }
}
