/*
 * Reads the fragment's argument Bundle into browse and promotion flags, a selected category id and
 * a suggested keyword. From these it decides the fragment type and which item list to show. A null
 * Bundle is treated as empty, so every field keeps its default.
 */
package com.lorretia.ui.controllers;

import android.os.Bundle;

import com.lorretia.entities.Category;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.Promotion;

public class HomeBundle {

    private boolean mIsPromotion;
    private boolean mIsFromBrowse;
    private String mSelectedCategoryId = "";
    private String mSuggestedKeyword = "";

    public HomeBundle(Bundle args) {
        parseBundle(args);
    }

    /**
     * Either flag makes this a browse fragment; only a bundle with neither flag gives HOME.
     */
    public HomeHelper.FragmentType getFragmentType() {
        if (mIsPromotion || mIsFromBrowse) {
            return HomeHelper.FragmentType.BROWSE;
        } else {
            return HomeHelper.FragmentType.HOME;
        }
    }

    /**
     * Picks the source by flag, with browse ahead of promotion and the home list otherwise. The
     * result is filtered only when name equals HOME's string form. For example, a browse bundle
     * asked for "HOME" returns the browse list reduced to locked categories.
     */
    public HomeItems getRelevantList(HomeDataFlags mHomeFlagsController, String name) {
        HomeItems homeItems;
        if (mIsFromBrowse) {
            homeItems = mHomeFlagsController.getBrowseItemList();
        } else if (mIsPromotion) {
            homeItems = mHomeFlagsController.getPromotionItemList();
        } else {
            homeItems = mHomeFlagsController.getHomeItems();
        }
        if (name.equals(HomeHelper.FragmentType.HOME.toString())) {
            return getPreferredItemForHomeView(homeItems);
        } else {
            return homeItems;
        }
    }

    public String getSelectedCategoryId() {
        return mSelectedCategoryId;
    }

    public String getSuggestedKeyWord() {
        return mSuggestedKeyword;
    }

    public void setSearchKeyWord(String keyWord) {
        mSuggestedKeyword = keyWord;
    }

    /**
     * builds the items for the Home View: keeps only the locked
     * categories and all promotions.
     */
    private HomeItems getPreferredItemForHomeView(HomeItems mHomeItems) {
        HomeItems homeItems = new HomeItems();
        for (Category category : mHomeItems.getCategoryList()) {
            if (category.isLocked())
                homeItems.getCategoryList().add(category);
        }
        for (Promotion promotion : mHomeItems.getPromotions()) {
            homeItems.getPromotions().add(promotion);
        }
        return homeItems;
    }

    private void parseBundle(Bundle args) {
        Bundle bundle = getBundleArguments(args);
        // The get check confirms the key is present. Because of the else-if, the promotion flag is
        // read only when isFromBrowse is not true, so at most one flag is ever set.
        if (bundle.get("isFromBrowse") != null &&
                bundle.getBoolean("isFromBrowse", false)) {
            mIsFromBrowse = true;
        } else if (bundle.get("promotion") != null &&
                bundle.getBoolean("promotion", false)) {
            mIsPromotion = true;
        }
        if (bundle.get("selectedPagePosition") != null) {
            // The value under "selectedPagePosition" becomes the selected category id and must be
            // a String, or the cast throws ClassCastException.
            mSelectedCategoryId = (String) bundle.get("selectedPagePosition");
        }
        if (bundle.get("suggestedKey") != null) {
            mSuggestedKeyword = (String) bundle.get("suggestedKey");
        }
    }

    private Bundle getBundleArguments(Bundle args) {
        // An empty Bundle lets parseBundle run its lookups without a null check.
        return args == null ? new Bundle() : args;
    }

}
