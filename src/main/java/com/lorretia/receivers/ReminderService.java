/*
 * Handles a scheduled TV show reminder. It reads the show time from the intent, shows a
 * TV_REMINDER notification whose text is that time, and then removes the stored reminder for the
 * same time.
 */
package com.lorretia.receivers;

import android.app.IntentService;
import android.content.Intent;

import com.lorretia.features.NotificationFeature;
import com.lorretia.notifications.NotificationContent;
import com.lorretia.notifications.PushMessage;

public class ReminderService extends IntentService {

    // intent extra key for the show time
    public static String TV_SHOW_TIME_KEY = "tv_show_time_key";

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String tvShowTime = intent.getStringExtra(TV_SHOW_TIME_KEY);

        // Without a show time, nothing is shown and no stored reminder is removed.
        if (tvShowTime == null) {
            //cannot handle notification.
            return;
        }
        //fire notification for tv show now
        NotificationContent content = new NotificationContent("TV OnAir Show", tvShowTime);
        // The show time serves as the notification text and, on the next step, as the key of the
        // reminder to remove.
        NotificationFeature.getInstance().getAppNotifier().showNotification(PushMessage.PushMessageType.TV_REMINDER, content);

        //removing the stored reminder
        NotificationFeature.getInstance().getAppNotifier().removeTVShowReminder(tvShowTime);
    }

}
