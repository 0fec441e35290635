/*
 * Bundles category and promotion lists, read from the JSON keys "categories" and "promotions",
 * with an optional banner and shop grid. Each constructor in the ladder sets one more field than
 * the last, and fields left out stay null. The exception is the two lists, which the no-argument
 * constructor fills with empty lists.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeItems {

    @SerializedName("categories")
    private List<Category> mCategoryList;

    @SerializedName("promotions")
    private List<Promotion> mPromotionList;

    private FancyBanner mFancyBannerInfo;

    private ShopByGrid shopGrid;

    public HomeItems() {
        mCategoryList = new ArrayList<Category>();
        mPromotionList = new ArrayList<Promotion>();
    }

    /**
     * Stores the given lists themselves, so null arguments leave the getters returning null.
     */
    public HomeItems(List<Category> categoryList, List<Promotion> promotionList) {
        mCategoryList = categoryList;
        mPromotionList = promotionList;
    }

    public HomeItems(List<Category> categoryList, List<Promotion> promotionList, FancyBanner fancyBannerInfo) {
        mCategoryList = categoryList;
        mPromotionList = promotionList;
        mFancyBannerInfo = fancyBannerInfo;
    }

    public HomeItems(List<Category> categoryList, List<Promotion> promotionList, FancyBanner fancyBannerInfo,
        ShopByGrid intGrd ) {
        mCategoryList = categoryList;
        mPromotionList = promotionList;
        mFancyBannerInfo = fancyBannerInfo;
        // The only place shopGrid is set. There is no setter for it, or for the banner, outside
        // the constructors.
        shopGrid = intGrd;
    }

    public List<Category> getCategoryList() {
        return mCategoryList;
    }

    public List<Promotion> getPromotions() {
        return mPromotionList;
    }

    public FancyBanner getFancyBannerInfo() {
        return mFancyBannerInfo;
    }

    public void setCategoryList(List<Category> categoryList) {
        mCategoryList = categoryList;
    }

    public void setPromotions(List<Promotion> promotionList) {
        mPromotionList = promotionList;
    }

    public ShopByGrid getShopGrid() {
        return shopGrid;
    }

}
