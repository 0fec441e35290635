/*
 * Stand-in for Google Analytics' Tracker (not served by Maven Central): holds its fields locally
 * and sends no hit. "&tid" is the tracking id and "&cid" the client id of the GoogleAnalytics
 * instance that made it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<>();

    Tracker(String trackingId, String clientId) {
        mFields.put("&tid", trackingId);
        mFields.put("&cid", clientId);
    }

    /** Returns the field's value, or null for a field that was never set. */
    public synchronized String get(String key) {
        return mFields.get(key);
    }
}
