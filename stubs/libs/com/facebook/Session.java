/*
 * Stand-in for the Facebook SDK's Session (not served by Maven Central): signs nobody in. The
 * active session is always a closed one, and it handles no activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    private static final Session sClosedSession = new Session();

    private Session() {
    }

    public static Session getActiveSession() {
        return sClosedSession;
    }

    /** A closed session has no login in progress, so the result is not its own: returns false. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
