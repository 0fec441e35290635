/*
 * Wraps the list of purchase statistics read from JSON and exposes only its first entry.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductBoughtDetail implements Serializable {

    @SerializedName("statistics")
    private List<ProductBoughtStats> mProductBoughtStats = new ArrayList<>();
    @SerializedName("isMobile")
    private boolean mIsMobile = false;

    /**
     * Returns the first entry, or a new ProductBoughtStats with empty-string fields when the list
     * is empty.
     */
    public ProductBoughtStats getProductBoughtStats() {
        if (mProductBoughtStats.size() > 0)
            return mProductBoughtStats.get(0);
        return new ProductBoughtStats();
    }

}
