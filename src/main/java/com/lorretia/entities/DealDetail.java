/*
 * Holds a deal search result from JSON: a total count plus separate lists of current, upcoming and
 * expired deals, and a deal id set by the caller. The count is stored on its own and is not
 * derived from the list sizes.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DealDetail extends BaseEntity {

    @SerializedName("numOfResults")
    private int mTotalDealsCount;

    @SerializedName("deals")
    private List<Deal> mCurrentDealsList;

    @SerializedName("upcomingDeals")
    private List<Deal> mUpcomingDealsList;

    @SerializedName("expiredDeals")
    private List<Deal> mExpiredDealsList;

    /**
     * Not annotated, so Gson maps it under its field name; the default is an empty string.
     */
    private String mDealId;

    public DealDetail(){
        mCurrentDealsList = new ArrayList<>();
        mUpcomingDealsList = new ArrayList<>();
        mExpiredDealsList = new ArrayList<>();
        mDealId = "";
    }

    public int getTotalDealsCount() {
        return mTotalDealsCount;
    }

    public String getDealId() {
        return mDealId;
    }

    public void setDealId(String mDealId) {
        this.mDealId = mDealId;
    }

    public void setTotalDealsCount(int count) {
        this.mTotalDealsCount = count;
    }

    public List<Deal> getCurrentDealsList(){
        return mCurrentDealsList;
    }

    public List<Deal> getUpcomingDealsList(){
        return mUpcomingDealsList;
    }

    public List<Deal> getExpiredDealsList(){
        return mExpiredDealsList;
    }

    /**
     * The setters replace the list reference, so the caller's list is shared, not copied.
     */
    public void setCurrentDealsList(List<Deal> list) {
        this.mCurrentDealsList = list;
    }

    public void setUpcomingDealsList(List<Deal> list) {
        this.mUpcomingDealsList = list;
    }

    public void setExpiredDealsList(List<Deal> list) {
        this.mExpiredDealsList = list;
    }

}
