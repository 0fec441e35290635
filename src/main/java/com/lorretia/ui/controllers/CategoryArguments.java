/*
 * Mutable holder for the state of a category listing, with public fields read and written
 * directly. Every field has a default: empty strings and lists, a fresh sort and search config,
 * PromoType.NOT_PROMO, a new PromoConfig and both promotion flags false.
 */
package com.lorretia.ui.controllers;

import com.lorretia.common.PromoType;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.SearchConfig;
import com.lorretia.entities.SortConfigs;

import java.util.ArrayList;
import java.util.List;

public class CategoryArguments {
    public String mCategoryId = "";
    public String mCategoryName = "";
    public String mSuggestedKeywords = "";
    public List<SortConfigs> mSortConfigsList = new ArrayList<>();
    public SortConfigs mSelectedSortConfig = new SortConfigs();
    /**
     * Starts at -1, which no list position uses.
     */
    public int mListViewSelectedPosition = -1;
    public SearchConfig mSearchConfig = new SearchConfig();
    public String mTypeFilter = "";
    public PromoType mPromotionType = PromoType.NOT_PROMO;
    public boolean mIsGroupPromotion;
    public boolean mIsTypePromotion;
    private PromoConfig mPromoConfig;
    private String mTitle;

    public CategoryArguments() {
        setPromoConfig(new PromoConfig());
        mIsGroupPromotion = false;
        mIsTypePromotion = false;
        mTitle = "";
    }

    public PromoConfig getPromoConfig() {
        return mPromoConfig;
    }

    public void setPromoConfig(PromoConfig promoConfig) {
        this.mPromoConfig = promoConfig;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
