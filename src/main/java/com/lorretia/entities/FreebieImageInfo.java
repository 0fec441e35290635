package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String.
 */
public class FreebieImageInfo implements Serializable {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("imageType")
    private String mImageType;

    /**
     * Both fields start empty, so the getters stay non-null unless the JSON or a setter supplies
     * null.
     */
    public FreebieImageInfo() {
        mUrl = "";
        mImageType = "";
    }

    /**
     * @return url to download the image.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param url represents website link to download image
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * @return {@link String} image type of the freebie image info.
     */
    public String getImageType() {
        return mImageType;
    }

    /**
     * @param imageType represents the type of the image
     */
    public void setImageType(String imageType) {
        this.mImageType = imageType;
    }
}
