/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served by Maven Central): the calls the app
 * makes do nothing. No tracking server can be had, so an event or user id goes nowhere and nothing
 * is kept.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib sInstance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void setCustomerUserId(String customerUserId) {
    }

    /** There is no server to ask for deep-link data, so nothing is done. */
    public void sendDeepLinkData(Activity activity) {
    }
}
