/*
 * Stand-in for Google Play services' GoogleSignIn (not served by Maven Central): hands out a
 * GoogleSignInClient that signs nobody in and talks to no server.
 *
 * For tests only: setTestAccount(email) makes the stand-in hold a signed-in Google account (null
 * for none), and getTestAccount() returns the one held, so a test can check that
 * GoogleSignInClient.signOut() ran.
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

    /** For tests only. */
    public static synchronized String getTestAccount() {
        return sTestAccount;
    }
}
