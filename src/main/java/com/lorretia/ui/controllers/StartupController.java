/*
 * Serves home-screen content in two steps. getCachedData delivers stored startup data and signals
 * update when fresh data is needed, and updateData fetches fresh data on a new thread. The
 * mCachedDataServed flag, set by the cache read, decides whether a failed fresh load is reported.
 * If cached content was already served, that failure is dropped without any callback.
 */
package com.lorretia.ui.controllers;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.entities.TvChannelData;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IUpdateCallBack;

public class StartupController {
    private StartupFeature mFeature;
    /**
     * Written on the cache thread and read on the fresh-data thread. It starts false, so a
     * fresh-data failure before any successful cache read is reported.
     */
    private boolean mCachedDataServed;

    public StartupController() {
        mFeature = StartupFeature.getInstance();
    }

    // returns the saved cards url
    public String getSavedCardsUrl() {
        return mFeature.getManageCardsUrl();
    }

    // return true if we need data to refresh
    public boolean shouldRefresh() {
        return mFeature.shouldRefresh();
    }

    public void getCachedData(final IUpdateCallBack<HomeItems, String, String> cachedDataCallback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StartUpDetails cacheData = mFeature.getCacheData();
                if(cacheData.getStatus().equals(BaseEntity.Status.OKAY)) {
                    HomeItems homeItems = new HomeItems(cacheData.getCategories(), cacheData.getPromotions(),
                            cacheData.getFancyBanner(), cacheData.getShopByGridData());
                    mCachedDataServed = true;
                    cachedDataCallback.success(homeItems);

                    // After cache is served, update is signalled only if the feature says a
                    // refresh is due. With no usable cache, update is signalled unconditionally.
                    if(shouldRefresh()) {
                        cachedDataCallback.update("");
                    }
                } else {
                    mCachedDataServed = false;
                    cachedDataCallback.update("");
                }

            }
        });

        thread.start();
    }

    public TvChannelData getHomeLiveTvData() {
        return mFeature.getHomeLiveTvData();
    }

    public void updateData(final ICallback<HomeItems, String> responseCallBack){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is taken on the Runnable created for this call, not on the controller.
                // Separate updateData calls therefore do not wait on each other.
                synchronized (this) {
                    getFreshData(responseCallBack);
                }
            }
        });

        thread.start();
    }

    private void getFreshData(ICallback<HomeItems, String> responseCallBack) {
        StartUpDetails freshData = mFeature.getFreshData();
        // A failure reports the status name only when no cached data was served. Otherwise the
        // callback receives neither success nor failure.
        if(freshData.getStatus().equals(BaseEntity.Status.OKAY)) {
            HomeItems homeItems =  new HomeItems(freshData.getCategories(), freshData.getPromotions(),
                    freshData.getFancyBanner(), freshData.getShopByGridData());
            responseCallBack.success(homeItems);
        } else if(!mCachedDataServed) {
            responseCallBack.failure(freshData.getStatus().name());
        }
    }
}
