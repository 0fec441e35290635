/*
 * Stand-in for Google Play services' AdvertisingIdClient (not served by Maven Central): there are
 * no Play services here, so getAdvertisingIdInfo always throws
 * GooglePlayServicesNotAvailableException, which its callers catch. No id is made up.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /** Error code carried by the exception: Play services are missing. */
    private static final int SERVICE_MISSING = 1;

    public static final class Info {
        private final String mId;

        private Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }
}
