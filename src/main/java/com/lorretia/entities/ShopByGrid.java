/*
 * A titled grid of promotion tiles with a view-all flag and a count of elements to show.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopByGrid {

    @SerializedName("title")
    private String gridTitle;

    @SerializedName("viewAllFlag")
    private boolean viewAllFlag;

    @SerializedName("elementsToShow")
    private int elementsToShow;


    @SerializedName("promotionConfigurations")
    private List<PromoConfig> promotionItems;

    public ShopByGrid() {

        gridTitle = "";
        // Gson runs this no-argument constructor first, so a response without "viewAllFlag" leaves
        // isViewAllVisible true; elementsToShow stays 0 when absent.
        viewAllFlag = true;
        promotionItems = new ArrayList<>();
    }


    public String getGridTitle() {
        return gridTitle;
    }

    public boolean isViewAllVisible() {
        return viewAllFlag;
    }

    public List<PromoConfig> getGridItems() {
        return promotionItems;
    }

    public int getElementsToShow() {
        return elementsToShow;
    }
}
