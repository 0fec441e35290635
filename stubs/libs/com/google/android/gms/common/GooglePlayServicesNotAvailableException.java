/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served by Maven Central): the checked exception for "Play services are not available"; its message gives the error code. */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available (error code " + errorCode + ")");
    }
}
