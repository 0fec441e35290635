/*
 * Stand-in for Fabric's Fabric (not served by Maven Central): with() only remembers that Fabric
 * was set up, so isInitialized() reports it; it starts nothing and talks to no server.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }
}
