/*
 * Stand-in for Google Play services' GcmListenerService (not served by Maven Central): a Service
 * that receives no message from any server. A push message reaches the app when the service is
 * started with an Intent whose extras are the message data; the extra "from" is the sender.
 * Each such message is first filed in the push SDK's inbox stand-in
 * (com.moengage.addon.inbox.InboxManager), as that SDK's own listener would file it in the real
 * app, and then handed to onMessageReceived(from, data) without the "from" extra.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.moengage.addon.inbox.InboxManager;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            InboxManager.getInstance().addMessage(this, data);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called once for each message; does nothing unless overridden. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
