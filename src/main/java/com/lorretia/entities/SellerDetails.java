/*
 * Seller id and name read from JSON; it implements Serializable so instances can go through Java
 * object serialization.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SellerDetails implements Serializable {

    @SerializedName("sellerId")
    private String sellerId;

    @SerializedName("sellerName")
    private String sellerName;

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public SellerDetails() {
        this.sellerId = "";
        this.sellerName = "";
    }


    /**
     * Stores the values as given, with no empty-string defaulting for nulls.
     */
    public SellerDetails(String sellerId, String sellerName) {
        this.sellerId = sellerId;
        this.sellerName = sellerName;
    }
}
