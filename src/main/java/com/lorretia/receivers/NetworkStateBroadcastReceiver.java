/*
 * On each connectivity broadcast, starts a pending startup data update if the network is
 * available, then reports CONNECTED or DISCONNECTED to the application's network state manager.
 */
package com.lorretia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager.NetworkState;
import com.lorretia.services.scheduler.StartupUpdateHandler;
import com.lorretia.storage.filesystem.PreferencesProvider;

/**
 * Broadcast receiver which gets all network state change events
 * notified by the Android OS
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before isStartupUpdatePending, which reads preferences through this context.
        mContext = context;

        // Despite the variable name, the flag is true only when the system reports no
        // connectivity. A missing extra defaults to false and counts as connected.
        boolean isConnectivityChanged = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (!isConnectivityChanged) {
            // The pending startup update is retried only when a connection is present.
            if (isStartupUpdatePending()) {
                new StartupUpdateHandler(mContext).updateStartupData();
            }
        }

        NetworkState state = NetworkState.CONNECTED;
        if (isConnectivityChanged) {
            state = NetworkState.DISCONNECTED;
        }

        // The manager can be null (for example, before the application sets it up); then the state
        // change is not reported.
        if (HS18Application.getNetworkStateManager() != null) {
            HS18Application.getNetworkStateManager().networkStateChanged(state);
        }

    }

    private boolean isStartupUpdatePending() {
        return new PreferencesProvider(mContext).isStartupUpdatePending();
    }
}
