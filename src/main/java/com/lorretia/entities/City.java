package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * City entry as read from JSON; string fields start empty, so an absent key reads back as "".
 */
public class City {

    @SerializedName("id")
    private String mId;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("groupName")
    private String mGroupName;

    /**
     * Set on cities that match the entered pincode. Not part of the JSON.
     */
    private transient boolean mSelected;

    public City() {
        super();
        mId = "";
        mDescription = "";
        mGroupName = "";
    }

    /**
     * Only the description is taken from the caller, e.g. for a placeholder entry; the other
     * fields keep the same empty defaults as the no-arg constructor.
     */
    public City(String description) {
        this();
        mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
