/* Stand-in for Google Play services' GoogleSignInClient (not served by Maven Central): signs nobody in; signOut() forgets the signed-in account at once and talks to no server. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public void signOut() {
        GoogleSignIn.setTestAccount(null);
    }
}
