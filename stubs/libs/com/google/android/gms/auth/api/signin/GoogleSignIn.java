/*
 * Stand-in for Google Play services' GoogleSignIn (not served by Maven Central): hands out a
 * GoogleSignInClient that signs nobody in and talks to no server.
 *
 * setTestAccount(email), for tests only, makes the stand-in hold a signed-in Google account (null
 * for none); getSignedInAccount() returns the one held, which the app's sign-in reads and
 * GoogleSignInClient.signOut() clears.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private static String sTestAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** For tests only. */
    public static synchronized void setTestAccount(String email) {
        sTestAccount = email;
    }

    /** The signed-in account held, or null; the app's sign-in reads it. */
    public static synchronized String getSignedInAccount() {
        return sTestAccount;
    }
}
