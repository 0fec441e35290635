package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Country entry of the geo location data; both fields start empty, so an absent key reads back
 * as "".
 */
public class Country {

    @SerializedName("id")
    private String mId = "";

    @SerializedName("description")
    private String mDescription = "";

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }
}
