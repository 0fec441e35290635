/*
 * Receives push messages from the GCM listener, gives the Rocq handler first look at each one, and
 * turns the rest into app notifications. If HS18Application.sAppReady is not yet set, the bundle
 * is captured in an AppReadyCallBack and processed from onReady instead of immediately.
 * processNotification copies the bundle into a string map, derives the push type and notification
 * content from it, sets the start view read from the extras, and passes both to the app notifier.
 */
package com.lorretia.activity;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorretia.analytics.RocqSubscriber;
import com.lorretia.application.HS18Application;
import com.lorretia.features.NotificationFeature;
import com.lorretia.notifications.NotificationContent;
import com.lorretia.notifications.PushMessage;
import com.lorretia.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class HSGcmListenerService extends GcmListenerService {

    private final static String LOG_TAG = "HSGcmListenerService";

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        LogUtil.getInstance().logI(LOG_TAG, "onMessageReceived() from:: " + from + " data:: " + data.toString());

        if (RocqSubscriber.handlePushMessages(this, data)) {
            if (HS18Application.sAppReady) {
                processNotification(data);
            }else{
                attachOnReadyCallback(data);
            }
        }
    }

    private void processNotification(final Bundle data){
        PushMessage message = new PushMessage();
        Map<String, String> payload = new HashMap<>();
        for (String key : data.keySet()) {
            // Bundle.getString returns null for a value that is not a String, so such keys land in
            // the payload with a null value.
            payload.put(key, data.getString(key));
        }
        PushMessage.PushMessageType pushType = PushMessage.getPushType(payload);
        NotificationContent content = message.getNotificationContent(payload);
        Map<String, String> startView = PushMessage.getPushNotificationFromExtras(data);
        content.setStartView(startView.get("name"), startView.get("value"));
        NotificationFeature.getInstance().getAppNotifier().showNotification(pushType, content);
    }

    private void attachOnReadyCallback(final Bundle data){
        HS18Application.getInstance().attachCallback(new HS18Application.AppReadyCallBack(){
            @Override
            public void onReady() {
                processNotification(data);
            }
        });
    }

}
