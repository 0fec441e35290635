/*
 * Holds one channel's deals as parsed from JSON: channel name, label, lead source code, display
 * order text, the deal list and a cache refresh interval in minutes, all read through getters.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelsDeal {

    @SerializedName("channel")
    private String channel;

    @SerializedName("displayOrder")
    private String displayOrder;

    @SerializedName("displayLabel")
    private String displayLabel;

    @SerializedName("leadSourceCode")
    private String leadSourceCode;

    @SerializedName("dealsList")
    private List<Deal> mDeals;

    /**
     * -1 marks that no refresh interval was sent; a JSON value for cacheRefreshTimeInterval
     * replaces it.
     */
    private final int REFRESH_INTERVAL_NA = -1;
    @SerializedName("cacheRefreshTimeInterval")
    private int mRefreshIntervalMins = REFRESH_INTERVAL_NA;

    public ChannelsDeal() {
        channel = "";
        displayLabel = "";
        // Display order is kept as text and defaults to "1".
        displayOrder = "1";
        mRefreshIntervalMins = REFRESH_INTERVAL_NA;
    }

    public String getChannel() {
        return channel;
    }

    public List<Deal> getDeals() {
        return mDeals;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public String getLeadSourceCode() {
        return leadSourceCode;
    }

    public int getRefreshIntervalMins() {
        return mRefreshIntervalMins;
    }
}
