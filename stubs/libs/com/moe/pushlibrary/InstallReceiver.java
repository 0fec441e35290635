/* Stand-in for the MoEngage SDK's InstallReceiver (not served by Maven Central): an install receiver that does nothing, as there is no server to register the install with. */
package com.moe.pushlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void registerInstallation(Context context, Intent intent) {
    }
}
