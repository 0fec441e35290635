/*
 * Stand-in for Google Analytics' GoogleAnalytics (not served by Maven Central): one instance per
 * process, with a random client id (a UUID) made locally when the instance is created; each
 * Tracker it makes carries that client id. It talks to no server.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final String mClientId = UUID.randomUUID().toString();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mClientId);
    }
}
