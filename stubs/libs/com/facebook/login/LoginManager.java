/*
 * Stand-in for the Facebook SDK's LoginManager (not served by Maven Central): signs nobody in and
 * talks to no server; logOut() forgets the signed-in user.
 *
 * setTestAccount(userId), for tests only, makes the stand-in hold a signed-in Facebook user id
 * (null for none); getSignedInAccount() returns the one held, which the app's sign-in reads and
 * logOut() clears.
 */
package com.facebook.login;

public class LoginManager {

    private static LoginManager sInstance;
    private static String sTestAccount;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
        setTestAccount(null);
    }

    /** For tests only. */
    public static synchronized void setTestAccount(String userId) {
        sTestAccount = userId;
    }

    /** The signed-in account held, or null; the app's sign-in reads it. */
    public static synchronized String getSignedInAccount() {
        return sTestAccount;
    }
}
