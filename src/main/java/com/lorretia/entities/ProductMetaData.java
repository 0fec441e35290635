/*
 * Carries page metadata read from JSON; every field starts as an empty string so absent keys read
 * as empty, and only the vanity URL and meta description have getters.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductMetaData implements Serializable {

    @SerializedName("metaKeywords")
    private String mMetaKeywords = "";

    @SerializedName("metaTitle")
    private String mMetaTitle = "";

    @SerializedName("vanityUrl")
    private String mVanityUrl = "";

    @SerializedName("metaDescription")
    private String mMetaDescription = "";

    public String getVanityUrl() {
        return mVanityUrl;
    }

    public String getMetaDescription() {
        return mMetaDescription;
    }
}
