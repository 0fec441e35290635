/* Stand-in for Google Play services' GooglePlayServicesRepairableException (not served by Maven Central): the checked exception for "Play services need a user-fixable repair"; nothing in the stand-ins throws it. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
