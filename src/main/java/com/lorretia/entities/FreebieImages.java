/*
 * Holds the list of image entries read from the JSON key "images", and is Serializable; the list
 * starts empty, so getImages is not null before a set.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreebieImages implements Serializable {

    @SerializedName("images")
    private List<FreebieImageInfo> mImages;
    public FreebieImages() {
        mImages = new ArrayList<>();
    }

    public List<FreebieImageInfo> getImages() {
        return mImages;
    }

    public void setImages(List<FreebieImageInfo> images) {
        // Stores the given list itself, so a null argument makes getImages return null.
        mImages = images;
    }
}
