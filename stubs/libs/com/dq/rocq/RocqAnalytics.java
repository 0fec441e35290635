/*
 * Stand-in for the Rocq SDK's RocqAnalytics (not served by Maven Central): the calls the app makes
 * do nothing. No analytics server can be had, so an event, identity or push registration id goes
 * nowhere and nothing is kept.
 */
package com.dq.rocq;

import android.content.Context;

import com.dq.rocq.models.ActionProperties;

public final class RocqAnalytics {

    private RocqAnalytics() {
    }

    /** Nothing to set up; safe to call any number of times. */
    public static void initialize(Context context) {
    }

    public static void trackEvent(String name, ActionProperties properties) {
    }

    public static void identity(String name, ActionProperties properties) {
    }

    // The misspelling is the name the app uses.
    public static void setPushtRegistrationId(String registrationId, Context context) {
    }
}
