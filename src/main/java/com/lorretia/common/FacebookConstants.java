/*
 * Holds the Facebook app id in a static field that is not final, so it can be reassigned at
 * runtime.
 */
package com.lorretia.common;

class FacebookConstants {

    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

}
