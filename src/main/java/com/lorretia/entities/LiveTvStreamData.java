/*
 * Holds stream settings read from JSON for one device: its id, brand, model, a tablet flag kept as
 * a string, screen resolution, whether MP4 streaming applies, the preferred protocol and the
 * stream URL.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class LiveTvStreamData extends BaseEntity {

    /**
     * The only string field with no default, so it is null when "id" is absent.
     */
    @SerializedName("id")
    private String mID;

    @SerializedName("brand_name")
    private String mBrandName = "";

    @SerializedName("model_name")
    private String mModelName = "";

    /**
     * Kept as the raw JSON string and not parsed to a boolean, so callers must compare the text
     * themselves.
     */
    @SerializedName("is_tablet")
    private String mIsTablet = "";

    /**
     * Height and width default to 0 when their keys are absent.
     */
    @SerializedName("resolution_height")
    private int mResolutionHeight;

    @SerializedName("resolution_width")
    private int mResolutionWidth;

    @SerializedName("streaming_mp4")
    private boolean mMp4Streaming;

    @SerializedName("streaming_preferred_protocol")
    private String mPreferredProtocol = "";

    @SerializedName("streaming_url")
    private String mStreamingUrl = "";

    public LiveTvStreamData() {}

    public String getID() {
        return mID;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getIsTablet() {
        return mIsTablet;
    }

    public int getResolutionHeight() {
        return mResolutionHeight;
    }

    public int getResolutionWidth() {
        return mResolutionWidth;
    }

    public boolean isMp4Streaming() {
        return mMp4Streaming;
    }

    public String getPreferredProtocol() {
        return mPreferredProtocol;
    }

    public String getStreamingUrl() {
        return mStreamingUrl;
    }
}
