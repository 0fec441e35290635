/*
 * Holds purchase statistics for one product as Gson fills them. Every field defaults to an empty
 * string, and two getters reshape their value before returning it.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;
import com.lorretia.utils.DateUtils;

import java.io.Serializable;

public class ProductBoughtStats implements Serializable {

    @SerializedName("productId")
    private String mProductId = "";
    @SerializedName("productBoughtCount")
    private String mProductBoughtCount = "";
    @SerializedName("productSoldCity")
    private String mProductLastSoldCity = "";
    @SerializedName("productSoldState")
    private String mProductLastSoldState = "";
    @SerializedName("productSoldCountry")
    private String mProductLastSoldCountry = "";
    @SerializedName("productSoldDate")
    private String mProductLastSoldDate = "";

    public String getProductId() {
        return mProductId;
    }

    /**
     * A count of exactly "0" is returned as "" so it is hidden, while "12" passes through
     * unchanged.
     */
    public String getProductBoughtCount() {
        if (mProductBoughtCount.equals("0"))
            return "";
        return mProductBoughtCount;
    }

    public String getProductLastSoldCity() {
        return mProductLastSoldCity;
    }

    public String getProductLastSoldState() {
        return mProductLastSoldState;
    }

    public String getProductLastSoldCountry() {
        return mProductLastSoldCountry;
    }

    public String getProductLastSoldDate() {
        // DateUtils.getLongDate turns the stored text into a long, and
        // DateUtils.getLastSoldTimeInString formats it, so both the parsing and the wording live
        // in DateUtils.
        return DateUtils.getLastSoldTimeInString(DateUtils.getLongDate(mProductLastSoldDate));
    }

}
