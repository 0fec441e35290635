/*
 * Describes an icon image read from JSON by height, width, image type and URL. Size is held as
 * double, but the full constructor takes ints, which widen without loss.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ImageIconProperty {

    
    @SerializedName("height")
    private double height;

    @SerializedName("width")
    private double width;

    @SerializedName("imageType")
    private String imageType;

    @SerializedName("url")
    private String url;

    /**
     * Without size data the icon is 48 by 48, with an empty type and URL.
     */
    public ImageIconProperty() {
        imageType = "";
        url = "";
        height = 48;
        width = 48;
    }

    public ImageIconProperty(int iheight, int iwidth, String itype, String iurl) {
        height = iheight;
        width = iwidth;
        imageType = itype;
        url = iurl;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public String getImageType() {
        return imageType;
    }

    public String getUrl() {
        return url;
    }

}
