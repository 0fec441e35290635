/*
 * Builds the shared notification appearance and the PendingIntents that AppNotifier attaches as
 * tap targets. getNotificationBuilder fills title, text, icons, style, lights, sound and vibration
 * from the content and user preferences. It returns a builder that the caller must still give a
 * content intent and post. Tap intents start StartupActivity with start view extras, the offer
 * action button goes to NotificationBroadcastReceiver instead, and the update intent opens a store
 * URL.
 */
package com.lorretia.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.receivers.NotificationBroadcastReceiver;
import com.lorretia.storage.filesystem.PreferencesProvider;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.ResourceUtils;

class AppNotifierBuilder {

	private final Context mContext;

	public AppNotifierBuilder(Context context) {
		mContext = context;
	}

	public NotificationCompat.Builder getNotificationBuilder(NotificationContent notificationContent) {
        
        // A fresh builder per call, so no settings carry over between notifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		builder.setContentTitle(notificationContent.getTitle());
		builder.setContentText(notificationContent.getBody());
		builder.setAutoCancel(true);
		builder.setLargeIcon(ResourceUtils.getNotificationDefaultBigIcon(mContext));
		builder.setSmallIcon(ResourceUtils.getNotificationSmallHintIcon());
  
        // A bitmap is present only after an image fetch succeeded, so fetched images get the big
        // picture style and everything else gets big text.
        if(notificationContent.getPromoImage() != null) {
            builder.setStyle(getBigPictureNotificationStyle(notificationContent));
            // The action button always carries the OFFER type and the notification_offer_broadcast
            // action, for PDP images as well as offers, and it sends a broadcast rather than
            // starting an activity.
            builder.addAction(0, mContext.getString(R.string.app_full_name), getPendingIntentForAction("promotion_view",
                    notificationContent.getPromoCode(), PushMessage.PushMessageType.OFFER, notificationContent.getBody(), "notification_offer_broadcast"));
        } else {
            builder.setStyle(getBigTextNotificationStyle(notificationContent));
        }

        final PreferencesProvider preferencesProvider = new PreferencesProvider(mContext);

        // A badge count of "0" or empty shows no content info; e.g. "3" shows 3.
        if((notificationContent.getContentInfo().length() > 0)
                && !notificationContent.getContentInfo().equals("0")) {
            builder.setContentInfo(notificationContent.getContentInfo());
        }

        builder.setTicker(notificationContent.getTicker());
        int notificationLEDColor = Color.BLUE;
        // Blue LED on for 100 ms and off for 3000 ms, repeating.
        builder.setLights(notificationLEDColor, 100, 3000);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        String soundPreference = preferencesProvider.getSoundPreference();
        // An empty sound preference means no sound is set, so the notification stays silent.
        if(!soundPreference.equals("")) {
            builder.setSound(Uri.parse(soundPreference));
        }

        if(vibrateDevice(preferencesProvider.getVibratePreference(), soundPreference)) {
            // The pattern starts at once, then vibrates 500 ms, pauses 200, vibrates 300, pauses
            // 200 and vibrates 100.
            builder.setVibrate(new long[] {0, 500, 200, 300, 200, 100 });
        }

		return builder;
	}

    private NotificationCompat.BigTextStyle getBigTextNotificationStyle(NotificationContent notificationContent) {

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // getMessageDetail falls back to the message, so the expanded text is empty only when both
        // are.
        style.bigText(notificationContent.getMessageDetail());
        style.setBigContentTitle(notificationContent.getTitle());
        style.setSummaryText(notificationContent.getSummary());

        return style;
    }

    private NotificationCompat.BigPictureStyle getBigPictureNotificationStyle(NotificationContent notificationContent) {

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(notificationContent.getPromoImage());
        style.setBigContentTitle(notificationContent.getTitle());
        style.setSummaryText(notificationContent.getSummary());

        return style;
    }

    /**
     * The four extras carry the start view name and value, the push type name and a label for the
     * activity that is started.
     */
    public PendingIntent getPendingIntent(String viewName, String viewValue, PushMessage.PushMessageType actionName, String notification) {

        Intent intent = new Intent(mContext, StartupActivity.class);
        intent.putExtra("home_start_view_name", viewName);
        intent.putExtra("home_start_view_value", viewValue);
        intent.putExtra("PushNotificationActionKey", actionName.name());
        intent.putExtra("PushNotificationLabelKey", notification);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        return pendingIntent;
    }

    /**
     * Carries the same extras as getPendingIntent but targets the broadcast receiver, with
     * actionKey set as the intent action.
     */
    PendingIntent getPendingIntentForAction(String viewName, String viewValue, PushMessage.PushMessageType actionName, String notification, String actionKey) {

        Intent intent = new Intent(mContext, NotificationBroadcastReceiver.class);
        intent.putExtra("home_start_view_name", viewName);
        intent.putExtra("home_start_view_value", viewValue);
        intent.putExtra("PushNotificationActionKey", actionName.name());
        intent.putExtra("PushNotificationLabelKey", notification);
        intent.setAction(actionKey);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        return pendingIntent;
    }

    /**
     * The label defaults to an empty string for callers that have none.
     */
    public PendingIntent getPendingIntent(String viewName, String viewValue, PushMessage.PushMessageType actionName) {
        return getPendingIntent(viewName, viewValue, actionName, "");
    }

    public PendingIntent getPendingIntentForUpdateRequired() {

        // DeviceUtils picks the URL from the application's device store type.
        String url = DeviceUtils.getStoreUrl(HS18Application.getDeviceStoreType());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * Never vibrates when the ringer is silent. The "always" option vibrates, the "silent" option
     * vibrates only when no sound is chosen, and any other value does not; e.g. option silent with
     * sound "" gives true.
     */
    private boolean vibrateDevice(String vibratePreference, String soundPreference) {

        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            return false;


        if(vibratePreference.equals(mContext.getString(R.string.settings_notification_vibrate_option_always))) {
            return true;
        } else if(vibratePreference.equals(mContext.getString(R.string.settings_notification_vibrate_option_silent))) {
            return (soundPreference.equals("")) ? true : false;
        }

        return false;
    }
}
