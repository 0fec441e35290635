/* Stand-in for the AppsFlyer SDK's AFInAppEventType (not served by Maven Central): the event names the app uses, as plain strings. */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "complete_registration";

    private AFInAppEventType() {
    }
}
