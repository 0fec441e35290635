/*
 * Carries child promotions, TV channel data, a shop-by grid, merchandise categories and a fancy
 * banner read from one JSON response.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RefreshedData extends BaseEntity {

    @SerializedName("childPromotions")
    private List<Promotion> promotionItems;

    @SerializedName("tvChannelsData")
    private TvChannelData channelDataList;

    @SerializedName("shopByGrid")
    private ShopByGrid shopByGrid;

    @SerializedName("merchandiseCategory")
    private List<MerchandiseCategory> merchandiseCategory;

    @SerializedName("fancyBanner")
    private FancyBanner fancyBanner;

    /**
     * Gives every section an empty list or default object, so keys missing from the JSON leave
     * these defaults in place instead of null; the childPromotions key feeds getPromotions.
     */
    public RefreshedData() {
        promotionItems = new ArrayList<>();
        channelDataList = new TvChannelData();
        shopByGrid = new ShopByGrid();
        merchandiseCategory = new ArrayList<>();
        fancyBanner = new FancyBanner();
    }
   public List<Promotion> getPromotions(){
       return promotionItems;
   }

    public TvChannelData getChannelDataList() {
        return channelDataList;
    }


    public List<MerchandiseCategory> getMerchandiseCategory() {
        return merchandiseCategory;
    }

    public ShopByGrid getShopByGridData() {
        return shopByGrid;
    }

    public FancyBanner getFancyBanner() {
        return fancyBanner;
    }
}
