/*
 * One sort option: the field to sort by and the name to display, read from JSON or unpacked from
 * an Android Parcel.
 */
package com.lorretia.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SortConfigs implements Serializable {

    @SerializedName("sortField")
    private String mSortField;

    @SerializedName("displayName")
    private String mDisplayName;

    public SortConfigs() {
        mSortField = "";
        mDisplayName = "";
    }

    /**
     * Display name comes first here even though the sort field is declared first.
     */
    public SortConfigs(String displayName, String sortField) {
        this.mSortField = sortField;
        this.mDisplayName = displayName;
    }

    /**
     * Reads the sort field and then the display name, so the Parcel must have been written in that
     * order or the two values swap.
     */
    public SortConfigs(Parcel in) {
        this.mSortField = in.readString();
        this.mDisplayName = in.readString();
    }


    public String getSortField() {
        return mSortField;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

}
