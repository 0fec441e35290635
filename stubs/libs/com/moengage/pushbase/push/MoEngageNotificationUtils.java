/*
 * Stand-in for the MoEngage SDK's MoEngageNotificationUtils (not served by Maven Central). This
 * stand-in posts no notification of its own, so an intent counts as opened from one of its pushes
 * only when it carries the boolean extra EXTRA_FROM_PUSH_PLATFORM set to true (for tests).
 */
package com.moengage.pushbase.push;

import android.content.Intent;

public final class MoEngageNotificationUtils {

    public static final String EXTRA_FROM_PUSH_PLATFORM = "from_push_platform";

    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_PUSH_PLATFORM, false);
    }
}
