/*
 * Holds two display settings read from JSON: whether deals show on the current page (key
 * showDealsOnCurrentPage) and the maximum number of deals to display; missing keys leave false and
 * 0.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class PromotionDisplayConfig {

    @SerializedName("showDealsOnCurrentPage")
    private boolean isDealPreviewLandingEnabled;

    @SerializedName("maxDealsDisplay")
    private int maxDealsDisplay;

    public boolean isDealPreviewLandingEnabled() {
        return isDealPreviewLandingEnabled;
    }

    public int getMaxDealsDisplay() {
        return maxDealsDisplay;
    }
    
}
