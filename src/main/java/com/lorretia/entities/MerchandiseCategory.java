/*
 * Holds one merchandise category read from JSON: its id, view-all URL, display title and a list of
 * products.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MerchandiseCategory {

    @SerializedName("categoryId")
    private String categoryId = "";

    @SerializedName("viewAllUrl")
    private String viewAllUrl = "";

    @SerializedName("displayTitle")
    private String displayTitle = "";

    /**
     * Unlike the string fields, this list has no default, so getProducts returns null when
     * "products" is absent. Callers must check for null before iterating.
     */
    @SerializedName("products")
    private List<Product> products;

    public MerchandiseCategory() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @return the viewAllUrl
     */
    public String getViewAllUrl() {
        return viewAllUrl;
    }

    /**
     * @return the displayTitle
     */
    public String getDisplayTitle() {
        return displayTitle;
    }

    /**
     * @return the products
     */
    public List<Product> getProducts() {
        return products;
    }
}
