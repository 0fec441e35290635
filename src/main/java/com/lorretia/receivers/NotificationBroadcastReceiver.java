/*
 * Relaunches any broadcast intent that carries an action as StartupActivity, keeping that action
 * and its extras. The two public constants are action names for senders to use.
 */
package com.lorretia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretia.ui.activities.StartupActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    // action for SETTINGS ACTIVITY
    public static final String SETTINGS_ACTIVITY = "notification_settings_broadcast";
    // action for offers
    public static final String OFFER_BROADCAST = "notification_offer_broadcast";

    public NotificationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (validateIntentData(intent)) {
            //launch startup activity with this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, StartupActivity.class);
            context.startActivity(intent);
        }
    }

    private boolean validateIntentData(Intent intent) {
        // Intents with no action are dropped, so StartupActivity always receives an action to act
        // on.
        return (intent != null && intent.getAction() != null);
    }
}
