/*
 * Stand-in for the Optimise SDK's OptimiseAppTracker (not served by Maven Central): no tracking
 * server can be had, so a call goes nowhere; trackEvent only keeps the ids of the events it was
 * given, which getTrackedEventIds returns, and trackInstall does nothing.
 */
package com.optimise.sdk.activities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OptimiseAppTracker {

    private static OptimiseAppTracker sInstance;

    private final List<Integer> mTrackedEventIds = new ArrayList<>();

    private OptimiseAppTracker() {
    }

    public static synchronized OptimiseAppTracker getInstance() {
        if (sInstance == null) {
            sInstance = new OptimiseAppTracker();
        }
        return sInstance;
    }

    public synchronized void trackEvent(String reference, int id, String value1, String value2, String value3,
            String value4, String value5, String value6, String value7, Context context) {
        mTrackedEventIds.add(id);
    }

    /** The ids of the events tracked so far, oldest first. */
    public synchronized List<Integer> getTrackedEventIds() {
        return new ArrayList<>(mTrackedEventIds);
    }

    public void trackInstall(String reference, int id, String value1, String value2, String value3,
            String value4, String value5, String value6, String value7, Context context) {
    }
}
