/*
 * Describes an image by height, width, type and URL, with sizes stored as double. It can be read
 * from JSON, Java-serialized, or rebuilt from an Android Parcel.
 */
package com.lorretia.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageProperty implements Serializable {

    @SerializedName("height")
    private double height;

    @SerializedName("width")
    private double width;

    @SerializedName("imageType")
    private String imageType;

    @SerializedName("url")
    private String url;

    /**
     * Defaults to 1 by 1, with an empty type and URL.
     */
    public ImageProperty() {
        imageType = "";
        url = "";
        height = 1;
        width = 1;
    }

    public ImageProperty(int iheight, int iwidth, String itype, String iurl) {
        height = iheight;
        width = iwidth;
        imageType = itype;
        url = iurl;
    }

    /**
     * Reads height and width as ints, then the URL before the type. The parcel must have been
     * written in exactly this order and with these types, or values land in the wrong fields.
     */
    public ImageProperty(Parcel inParcel) {
        height = inParcel.readInt();
        width = inParcel.readInt();
        url = inParcel.readString();
        imageType = inParcel.readString();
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
