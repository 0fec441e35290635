/*
 * Holds a banner parsed from JSON: images, an enabled flag, start and end times in milliseconds,
 * and a cache refresh interval. The start and end checks compare those times with the clock on
 * each call. The construction time is kept as the last sync time.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FancyBanner extends BaseEntity {

    @SerializedName("images")
    private List<ImageProperty> imageList;

    @SerializedName("enabled")
    private boolean isEnabled;

    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("endTime")
    private long mEndTime;

    private final int REFRESH_INTERVAL_NA = -1;
    @SerializedName("cacheRefreshTimeInterval")
    private int mRefreshIntervalMins = REFRESH_INTERVAL_NA;
    /**
     * Not annotated. It is set when the instance is built, which for Gson is when the JSON is
     * parsed.
     */
    private long mLastSyncTime;

    public FancyBanner() {
        imageList = new ArrayList<>();
        mRefreshIntervalMins = REFRESH_INTERVAL_NA;
        mLastSyncTime = Calendar.getInstance().getTimeInMillis();
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public List<ImageProperty> getImages() {
        return imageList;
    }

    public boolean isBannerEnabled() {
        return isEnabled;
    }

    public boolean isFancyBannerExpired() {
        long toCompare = Calendar.getInstance().getTimeInMillis();
        // The start check is inclusive and the end check strict, so when now equals mEndTime the
        // banner is not yet expired.
        return toCompare > mEndTime;
    }

    public boolean isFancyBannerStarted() {
        long toCompare = Calendar.getInstance().getTimeInMillis();
        return toCompare >= mStartTime;
    }

    public int getRefreshIntervalMins() {
        return mRefreshIntervalMins;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }
}
