/*
 * Detects a server error that means the user's session has ended; in that case it opens the login
 * screen and finishes the current activity.
 */
package com.lorretia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.LoginActivity;

public class SessionHelper {
    static boolean sessionExpired;

    /**
     * Returns true only when errorCode matches one of the two session errors. A null errorCode
     * throws, and on the match path context must be an Activity because it is cast and finished.
     */
    public static boolean validateSession(Context context, String errorCode) {
        // Reset on each call so the static flag reflects only the latest check.
        sessionExpired = false;
        // Callers hand on the error's message; the parser gives session errors this one.
        if (errorCode.equals(BaseEntity.Status.INVALID_USER.name())
                || errorCode.equals(ResponseError.ERROR_SESSION_EXPIRED_MESSAGE)) {
            sessionExpired = true;
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("started_from_class_key", LoginActivity.STARTED_FROM_CLASS_VALUES.Cart.name());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Always true at this point and passed to LoginActivity as an extra.
            intent.putExtra("mIsSessionExpired", sessionExpired);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
        return sessionExpired;
    }

}
