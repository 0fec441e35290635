/*
 * Groups deals for display under a promo config, category, title and view type. It is built in
 * code through its single constructor and has no JSON mapping.
 */
package com.lorretia.entities;

import com.lorretia.common.GroupViewType;

import java.util.List;

public class Offer {

    private GroupViewType mViewType;

    private List<Deal> mDeals;

    private PromoConfig mPromoConfig;

    private Category mCategory;

    private String mPromoTitle;

    /**
     * Only stored and returned by isSingleDeal. Nothing here checks it against the size of the
     * deal list.
     */
    private boolean mSingleDeal;

    /**
     * Public and not set by the constructor, so it stays 0 until a caller assigns it directly.
     */
    public int mViewSpan;

    public Offer(PromoConfig promoConfig, List<Deal> dealList, Category category,
            String promoTitle, GroupViewType viewType, boolean singleDeal) {
        mPromoConfig = promoConfig;
        mDeals = dealList;
        mCategory = category;
        mPromoTitle = promoTitle;
        mViewType = viewType;
        mSingleDeal = singleDeal;
    }

    public PromoConfig getPromoConfig() {
        return mPromoConfig;
    }

    public List<Deal> getDeals() {
        return mDeals;
    }

    public Category getCategory() {
        return mCategory;
    }

    public String getPromoTitle() {
        return mPromoTitle;
    }

    public GroupViewType getType() {
        return mViewType;
    }

    public boolean isSingleDeal() {
        return mSingleDeal;
    }
}
