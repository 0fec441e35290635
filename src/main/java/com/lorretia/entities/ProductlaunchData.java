/*
 * Holds a product's launch date, type and message as Gson reads them; the type is kept as its raw
 * string and mapped to the nested enum on each read, falling back to RELEASED.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductlaunchData implements Serializable {


    public enum  ProductLaunchType
    {
        PRE_ORDER,
        FORTH_COMING,
        RELEASED
    }

    @SerializedName("productLaunchDate")
    private long productLaunchDate = 0;

    @SerializedName("productLaunchType")
    private String productLaunchType = ProductLaunchType.RELEASED.name();

    @SerializedName("productLaunchMessage")
    private  String productLaunchMessage = "";

    public long getProductLaunchDate() {
        return productLaunchDate;
    }

    /**
     * Exact, case-sensitive match on the enum names: "PRE_ORDER" gives PRE_ORDER, while
     * "pre_order" or any other text falls through to RELEASED.
     */
    public ProductLaunchType getProductLaunchType() {
        if(productLaunchType.equals(ProductLaunchType.FORTH_COMING.name()))
            return ProductLaunchType.FORTH_COMING;
        else if(productLaunchType.equals(ProductLaunchType.PRE_ORDER.name()))
            return ProductLaunchType.PRE_ORDER;
        else
            return ProductLaunchType.RELEASED ;
    }

    public String getProductLaunchMessage() {
        // Replaces a null message with "" in the field itself, then also returns "" for the
        // literal text "null".
        if(productLaunchMessage == null)
            productLaunchMessage = "";
        return productLaunchMessage.length() == 0 || productLaunchMessage.equals("null") ? "" : productLaunchMessage ;
    }
}
