/*
 * Stand-in for Crashlytics' Crashlytics kit (not served by Maven Central): logException does
 * nothing. No crash-report server can be had, so a logged exception goes nowhere and is not kept.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
    }
}
