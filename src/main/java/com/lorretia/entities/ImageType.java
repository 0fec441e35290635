package com.lorretia.entities;

import com.lorretia.common.ImageUrlType;

/**
 * One page of the product gallery: an image URL and whether it is a plain image or a video
 * thumbnail.
 */
public class ImageType {

    private final String mUrl;

    private final ImageUrlType mType;

    public ImageType(String url, ImageUrlType type) {
        mUrl = url;
        mType = type;
    }

    public String getUrl() {
        return mUrl;
    }

    public ImageUrlType getType() {
        return mType;
    }
}
