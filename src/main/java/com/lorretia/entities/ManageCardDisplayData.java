/*
 * Holds a title and a web URL read from JSON, both empty strings by default, so a missing key
 * yields an empty string.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ManageCardDisplayData {
    @SerializedName("title")
    private String title = "";

    @SerializedName("webUrl")
    private String webUrl = "";

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the webUrl
     */
    public String getWebUrl() {
        return webUrl;
    }
}
