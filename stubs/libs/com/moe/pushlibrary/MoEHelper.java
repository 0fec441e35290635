/*
 * Stand-in for the MoEngage SDK's MoEHelper (not served by Maven Central): one helper per process
 * whose calls do nothing. No engagement server can be had, so an event or user id goes nowhere and
 * nothing is kept; the activity lifecycle calls have nothing to do either.
 */
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class MoEHelper {

    private static MoEHelper sInstance;

    private MoEHelper() {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoEHelper();
        }
        return sInstance;
    }

    public void trackEvent(String eventName, JSONObject attributes) {
    }

    public void setUniqueId(String uniqueId) {
    }

    public void logoutUser() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
