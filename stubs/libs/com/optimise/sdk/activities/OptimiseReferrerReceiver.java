/* Stand-in for the Optimise SDK's OptimiseReferrerReceiver (not served by Maven Central): an install-referrer receiver that does nothing, as there is no server to report to. */
package com.optimise.sdk.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OptimiseReferrerReceiver extends BroadcastReceiver {

    public OptimiseReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
