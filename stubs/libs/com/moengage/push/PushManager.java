/*
 * Stand-in for the MoEngage SDK's PushManager (not served by Maven Central): there is no server to
 * register the push token with, so refreshToken only keeps the latest token, which getToken
 * returns (null before the first).
 */
package com.moengage.push;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    private String mToken;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public synchronized void refreshToken(Context context, String token) {
        mToken = token;
    }

    public synchronized String getToken() {
        return mToken;
    }
}
