package com.lorretia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the device is online, from the platform's connectivity service, and passes each
 * change that the network broadcast reports to the registered listeners.
 */
public class NetworkStateManager {

    public enum NetworkState {
        CONNECTED, DISCONNECTED
    }

    public interface INetworkStateListener {
        void onNetworkStateChanged(NetworkState networkState);
    }

    private final ConnectivityManager mConnectivityManager;
    private final List<INetworkStateListener> mListeners = new ArrayList<>();

    public NetworkStateManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkState getNetworkState() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return NetworkState.CONNECTED;
        }
        return NetworkState.DISCONNECTED;
    }

    /**
     * Name of the active network's type, such as "WIFI" or "MOBILE", or "NONE" when offline.
     */
    public String getCurrentNetworkType() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getTypeName();
        }
        return "NONE";
    }

    public synchronized void addNetworkListener(INetworkStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void networkStateChanged(NetworkState networkState) {
        List<INetworkStateListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (INetworkStateListener listener : listeners) {
            listener.onNetworkStateChanged(networkState);
        }
    }
}
