/*
 * Stand-in for the Optimise SDK's OptimiseAppTracker (not served by Maven Central): trackEvent and
 * trackInstall do nothing. No tracking server can be had, so a call goes nowhere and nothing is
 * kept.
 */
package com.optimise.sdk.activities;

import android.content.Context;

public class OptimiseAppTracker {

    private static OptimiseAppTracker sInstance;

    private OptimiseAppTracker() {
    }

    public static synchronized OptimiseAppTracker getInstance() {
        if (sInstance == null) {
            sInstance = new OptimiseAppTracker();
        }
        return sInstance;
    }

    public void trackEvent(String reference, int id, String value1, String value2, String value3,
            String value4, String value5, String value6, String value7, Context context) {
    }

    public void trackInstall(String reference, int id, String value1, String value2, String value3,
            String value4, String value5, String value6, String value7, Context context) {
    }
}
