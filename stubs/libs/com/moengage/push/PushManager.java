/* Stand-in for the MoEngage SDK's PushManager (not served by Maven Central): refreshToken does nothing, as there is no server to register the push token with. */
package com.moengage.push;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void refreshToken(Context context, String token) {
    }
}
