/*
 * Keeps a list of views that need promotion refreshes and drives a repeating refresh through an
 * EventLimiter built with PROMOTION_UPDATE_TIME. Registering a view schedules the limiter. Each
 * run fires the promotion feature's update callbacks for the registered views and force-schedules
 * the next run.
 */
package com.lorretia.ui.controllers;

import com.lorretia.features.PromotionFeature;
import com.lorretia.services.scheduler.EventLimiter;
import com.lorretia.ui.callbacks.IUpdateViewCallback;

import java.util.ArrayList;
import java.util.List;

public class PromotionController {
    private static final long PROMOTION_UPDATE_TIME = 40000;

    private List<IUpdateViewCallback> mUpdateViewCallbacks;
    private EventLimiter mUpdatePromotionEventLimiter;

    public PromotionController() {
        this.mUpdateViewCallbacks = new ArrayList<>();
        this.mUpdatePromotionEventLimiter = new EventLimiter(getPromotionUpdateRunnable(), PROMOTION_UPDATE_TIME);
    }

    public void registerUpdateViewCallback(final IUpdateViewCallback callback) {
        // Removing the callback first means a view registered twice appears only once in the list.
        removeUpdateViewCallback(callback);
        mUpdateViewCallbacks.add(callback);
        mUpdatePromotionEventLimiter.schedule();
    }

    public void removeUpdateViewCallback(final IUpdateViewCallback callback) {
        if(mUpdateViewCallbacks.size() > 0) {
            mUpdateViewCallbacks.remove(callback);
        }
    }

    private Runnable getPromotionUpdateRunnable() {
        final Runnable updatePromotionRunnable = new Runnable() {
            @Override
            public void run() {
                // The next run is force-scheduled only while views remain. Once the list empties,
                // the refresh loop stops.
                if(mUpdateViewCallbacks.size() >  0) {
                    final PromotionFeature promotionFeature = PromotionFeature.getInstance();
                    promotionFeature.firePromotionUpdateViewCallbacks(mUpdateViewCallbacks);
                    mUpdatePromotionEventLimiter.forceSchedule();
                }
            }
        };
        return updatePromotionRunnable;
    }
}
