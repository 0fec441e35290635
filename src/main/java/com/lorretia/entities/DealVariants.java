/*
 * Holds one variant of a deal parsed from JSON: its product, name, description and images.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DealVariants {

    @SerializedName("product")
    private Product mProduct;

    @SerializedName("variantName")
    private String variantName;

    @SerializedName("dealDesc")
    private String dealDesc;

    @SerializedName("images")
    private List<ImageProperty> imageProperties;

    public Product getProduct() {
        return mProduct;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getDealDesc() {
        return dealDesc;
    }


    /**
     * Starts with a new empty Product, empty strings and an empty image list, and JSON values
     * replace these when present.
     */
    public DealVariants() {
        variantName = "";
        mProduct = new Product();
        dealDesc = "";
        imageProperties = new ArrayList<>();
    }
    /**
     * Stores the given product as is and starts an empty image list; getImages returns that list
     * directly, so edits to it change this variant.
     */
    public DealVariants(Product product, String variantName, String desc) {
        mProduct = product;
        this.variantName = variantName;
        dealDesc = desc;
        imageProperties = new ArrayList<>();
    }

    /**
     * @return images for each deal variant.
     */
    public List<ImageProperty> getImages(){
        return imageProperties;
    }
}
