/*
 * Forwards analytics events, campaign intents and push registration ids to RocqAnalytics, and lets
 * the Rocq push handler inspect incoming push messages. Each forwarding method calls
 * RocqAnalytics.initialize with a context before its tracking call.
 */
package com.lorretia.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.RocqCampaignReceiver;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.push.RocqGcmIntentService;

import java.util.Map;

public class RocqSubscriber implements Subscriber {
    private Context mContext;

    public RocqSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void postEvent(Event event) {
        // Types -1 and 12 are tracked as named events and 13 as an identity call; every other type
        // is ignored.
        switch (event.getType()) {
            case -1:
            case 12:
                RocqAnalytics.initialize(mContext);
                RocqAnalytics.trackEvent(event.getName(),
                        new ActionProperties(getPropertiesArray(event.getProperties())));
                break;
            case 13:
                RocqAnalytics.initialize(mContext);
                RocqAnalytics.identity(event.getName(), new ActionProperties(
                        getPropertiesArray(event.getProperties())));
                break;
        }
    }

    private Object[] getPropertiesArray(Map<String, Object> map) {
        // Flattens the map into alternating key and value slots in its iteration order: {a=1, b=2}
        // gives [a, 1, b, 2], and an empty map gives an empty array.
        Object[] array = new Object[map.size() * 2];
        int index = 0;

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            array[index++] = entry.getKey();
            array[index++] = entry.getValue();
        }
        return array;
    }

    @Override
    public void trackCampaign(Context context, Intent intent) {
        RocqAnalytics.initialize(context);
        RocqCampaignReceiver.trackCampaign(intent, context);
    }

    /**
     * Both overloads return true only when handleRocqMessage returns false, which is the case
     * HSGcmListenerService treats as a message for the app's own notifications.
     */
    public static boolean handlePushMessages(Context context, Intent intent) {
        return !new RocqGcmIntentService().handleRocqMessage(intent, context);
    }

    public static boolean handlePushMessages(Context context, Bundle data) {
        return !new RocqGcmIntentService().handleRocqMessage(data, context);
    }

    @Override
    public void setRegistrationId(Context context, String registrationId) {
        RocqAnalytics.initialize(context);
        RocqAnalytics.setPushtRegistrationId(registrationId, context);
    }
}
