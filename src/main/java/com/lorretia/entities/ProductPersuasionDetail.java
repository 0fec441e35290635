/*
 * Pairs two ProductBoughtDetail objects read from the keys allProductBoughtCount and
 * recentOrdersByGeoLocation, and is Serializable.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductPersuasionDetail implements Serializable{

    @SerializedName("allProductBoughtCount")
    private ProductBoughtDetail mAllProductBoughtCount;

    @SerializedName("recentOrdersByGeoLocation")
    private ProductBoughtDetail mRecentOrderStats;

    /**
     * Both are created here so callers get an object, not null, when the JSON omits either key.
     */
    public ProductPersuasionDetail(){
        mAllProductBoughtCount =  new ProductBoughtDetail();
        mRecentOrderStats = new ProductBoughtDetail();
    }

    public ProductBoughtDetail getAllProductBoughtCount() {
        return mAllProductBoughtCount;
    }

    public ProductBoughtDetail getRecentOrderStats() {
        return mRecentOrderStats;
    }

}
