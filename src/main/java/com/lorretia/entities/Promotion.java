/*
 * Bundles a PromoConfig with its current, upcoming and expired deal lists and a list of unique
 * categories, as Gson reads them. Both constructors create empty lists, so the getters and
 * hasDeals start from empty lists rather than null, and the setters swap whole lists by reference.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Promotion extends BaseEntity {
    
    @SerializedName("promoConfig")
    private PromoConfig mPromoConfig;
    
    @SerializedName("deals")
    private List<Deal> mDeals;
    
    @SerializedName("upcomingDeals")
    private List<Deal> mUpcomingDeals;
    
    @SerializedName("expiredDeals")
    private List<Deal> mExpiredDeals;

    @SerializedName("uniqueCategories")
    private List<Category> mUniqueCategories;
    
    public Promotion() {
        mPromoConfig = new PromoConfig();
        mDeals = new ArrayList<Deal>();
        mUpcomingDeals = new ArrayList<Deal>();
        mExpiredDeals = new ArrayList<Deal>();
        mUniqueCategories = new ArrayList<Category>();
    }

    /**
     * Stores config as given, while the deal and category lists start empty as in the no-argument
     * constructor.
     */
    public Promotion(PromoConfig config) {
        mPromoConfig = config;
        mDeals = new ArrayList<Deal>();
        mUpcomingDeals = new ArrayList<Deal>();
        mExpiredDeals = new ArrayList<Deal>();
        mUniqueCategories = new ArrayList<Category>();
    }
    
    public PromoConfig getConfig() {
        return mPromoConfig;
    }

    public List<Deal> getDeals() {
        return mDeals;
    }
    
    public List<Deal> getUpcomingDealsList() {
        return mUpcomingDeals;
    }

    public List<Deal> getExpiredDealsList() {
        return mExpiredDeals;
    }

    public List<Category> getUniqueCategoryList() {
        return mUniqueCategories;
    }

    public void  setDealsList(List<Deal> mDeals) {
        this.mDeals = mDeals;
    }
    public void  setUpcomingDealsList(List<Deal> mUpcomingDeals) {
        this.mUpcomingDeals = mUpcomingDeals;
    }
    public void  setExpiredDealsList(List<Deal> mExpiredDeals) {
        this.mExpiredDeals = mExpiredDeals;
    }

    /**
     * True when at least one of the current, upcoming or expired lists is non-empty; the unique
     * category list does not count, so a promotion with only categories reports false.
     */
    public boolean hasDeals(){
        return(getDeals().size()>0 ||getUpcomingDealsList().size()>0||getExpiredDealsList().size()>0);
    }
}
