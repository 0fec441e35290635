/* Stand-in for the Rocq SDK's RocqCampaignReceiver (not served by Maven Central): a campaign receiver that does nothing, as there is no server to report to. */
package com.dq.rocq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RocqCampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void trackCampaign(Intent intent, Context context) {
    }
}
