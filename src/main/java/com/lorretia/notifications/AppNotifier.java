/*
 * Turns incoming push messages into system notifications and manages TV show reminder alarms.
 * showNotification records the message type in a field and routes to one private method per type.
 * Each of those builds the notification through AppNotifierBuilder, attaches a tap target carrying
 * that type and posts it through NotificationManager. Offer and PDP messages with a promo image
 * URL first fetch the image through the Volley queue, and post only once that fetch succeeds or
 * fails. A reminder pairs an AlarmManager alarm that starts ReminderService with a key-value table
 * entry that isTVReminderSet reads back.
 */
package com.lorretia.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lorretia.images.VolleyLib;
import com.lorretia.receivers.ReminderService;
import com.lorretia.storage.database.SqlKeyValueTable;
import com.lorretia.storage.filesystem.PreferencesProvider;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.fragments.ProductDetailFragment;
import com.lorretia.utils.UiHelper;

/**
 * This class is used to show notification of different types. 
 * Provides various notification functionality like Update notification, Order Notification etc.
 *
 */
public class AppNotifier {
	
	/**
	 * Fixed ids per type mean a newer notification of the same type replaces the one already
	 * shown; offer notifications instead take an id from their body, so several can stand at once.
	 */
	private static final int ORDER_STATUS_NOTIFICATION_ID = 1;
	private static final int TV_REMINDER_NOTIFICATION_ID = 2;
	private static final int APP_UPDATE_NOTIFICATION_ID = 3;
    private static final int GENERAL_NOTIFICATION_ID = 4;
    private static final int PDP_NOTIFICATION_ID = 5;
	private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final AppNotifierBuilder mAppNotifierBuilder;  
    private final SqlKeyValueTable mKeyValueTable;
    /**
     * Set by each showNotification call and read by the show methods, including the image
     * callbacks, which read it when they fire rather than when the request was queued.
     */
    private PushMessage.PushMessageType mPushMessageType;

    public AppNotifier(Context context, SqlKeyValueTable keyValueTable) {
        mContext = context;
        mKeyValueTable = keyValueTable;
        mAppNotifierBuilder = new AppNotifierBuilder(context);
        mNotificationManager = (NotificationManager)mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Any type not matched by the chain falls through to the general notification, which opens the
     * start view carried in the content.
     */
    public void showNotification(PushMessage.PushMessageType messageType, NotificationContent notificationContent) {
    	this.mPushMessageType = messageType;
    	if(mPushMessageType.equals(PushMessage.PushMessageType.ORDER_STATUS)) {
    		showOrderStatusNotification(notificationContent);
    	} else if(mPushMessageType.equals(PushMessage.PushMessageType.APP_UPDATE)) {
    		showAppUpdateAvailableNotification(notificationContent);
    	} else if(mPushMessageType.equals(PushMessage.PushMessageType.TV_REMINDER)) {
    		showTVReminderNotification(notificationContent);
    	} else if(mPushMessageType.equals(PushMessage.PushMessageType.OFFER)) {
    		showOfferNotification(notificationContent);
        } else if(mPushMessageType.equals(PushMessage.PushMessageType.PDP)) {
            processPDPNotification(notificationContent);
        } else {
    		showGeneralNotification(notificationContent);
    	}
    }
    
    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }

    /**
     * time is wall-clock milliseconds for AlarmManager.RTC, which does not wake a sleeping device.
     * The request code is showTime's hash, so removeTVShowReminder can rebuild a matching
     * PendingIntent for the same show.
     */
    public void setTVShowReminder(long time, String showTime) {
        Intent notificationIntent = new Intent(mContext, ReminderService.class);
        notificationIntent.putExtra(ReminderService.TV_SHOW_TIME_KEY, showTime);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, showTime.hashCode(), 
                notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent); 
        // Stores "true" under the reminder key followed by showTime, so isTVReminderSet can answer
        // without asking AlarmManager; e.g. showTime "9 PM" is stored under TV_SHOW_TIME_KEY plus
        // "9 PM".
        mKeyValueTable.set(ReminderService.TV_SHOW_TIME_KEY + showTime, "true");
        UiHelper.showToastMessage(mContext, "You will be notified for the " + showTime + " show.");
    }
    
    public void removeTVShowReminder(String showTime) {
    	AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(mContext, ReminderService.class);
    	// This intent has no extra, yet it still matches the one from setTVShowReminder, because
    	// PendingIntent matching ignores extras and compares component and request code.
    	PendingIntent sender = PendingIntent.getService(mContext, showTime.hashCode(), intent, 0);
    	am.cancel(sender);
    	// Cancelling the PendingIntent as well as the alarm means a later setTVShowReminder for
    	// the same show gets a new PendingIntent with its own extra.
    	sender.cancel();
    	mKeyValueTable.delete(ReminderService.TV_SHOW_TIME_KEY + showTime);
     }
    
    public boolean isTVReminderSet(String showTime) {
    	// Boolean.valueOf yields true only for "true" ignoring case, so any other value, or null,
    	// reads as false.
    	return Boolean.valueOf(mKeyValueTable.get(ReminderService.TV_SHOW_TIME_KEY + showTime));
    }

    private void showPdpNotification(NotificationContent notificationContent) {
        NotificationCompat.Builder builder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
        // The tap target names ProductDetailFragment with the product id as value; both travel to
        // StartupActivity as start view extras.
        builder.setContentIntent(mAppNotifierBuilder.getPendingIntent(ProductDetailFragment.class.getName(), notificationContent.getProductId(), mPushMessageType));
        mNotificationManager.notify(PDP_NOTIFICATION_ID, builder.build());
    }

    private void showOrderStatusNotification(NotificationContent notificationContent) {
    	NotificationCompat.Builder builder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
    	builder.setContentIntent(mAppNotifierBuilder.getPendingIntent(OrdersActivity.class.getName(), notificationContent.getOrderId(), mPushMessageType));
    	mNotificationManager.notify(ORDER_STATUS_NOTIFICATION_ID, builder.build());
    }

    private void showTVReminderNotification(NotificationContent notificationContent) {
    	NotificationCompat.Builder mBuilder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
        // The TV view carries no value, so the start view value extra is an empty string.
        mBuilder.setContentIntent(mAppNotifierBuilder.getPendingIntent(HomeHelper.FragmentType.TV.name(), "", 
        		mPushMessageType));
        mNotificationManager.notify(TV_REMINDER_NOTIFICATION_ID, mBuilder.build());
    }
    
    private void showGeneralNotification(NotificationContent notificationContent) {
    	NotificationCompat.Builder mBuilder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
        // Uses the start view set through setStartView; when it was never set, both are the empty
        // strings from the NotificationContent constructor. The body is passed as the notification
        // label.
        mBuilder.setContentIntent(mAppNotifierBuilder.getPendingIntent(notificationContent.getViewName(),
                notificationContent.getViewValue(), mPushMessageType, notificationContent.getBody()));
        mNotificationManager.notify(GENERAL_NOTIFICATION_ID, mBuilder.build());
    }

    private void showOfferNotification(final NotificationContent notificationContent) {
        PreferencesProvider preferencesProvider = new PreferencesProvider(mContext);
        // check if the offer Notification is enabled
        if (!preferencesProvider.getOfferNotificationPreference()) {
            return;
        }
    	// getPromoImageUrl trims, so a URL of only spaces takes the no-image branch and posts at
    	// once.
    	if(notificationContent.getPromoImageUrl().length() > 0) {
            // Maximum width and height of 0 place no size limit on the decoded image.
            ImageRequest ir = new ImageRequest(notificationContent.getPromoImageUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // On success the body becomes the expanded summary, and the bitmap switches
                    // AppNotifierBuilder to the big picture style.
                    notificationContent.setSummary(notificationContent.getBody());
                    notificationContent.setPromoImage(bitmap);
                    showOfferTypeNotification(notificationContent);
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed fetch still posts the offer, without a picture and in the big text
                    // style.
                    showOfferTypeNotification(notificationContent);
                }
            });

            VolleyLib.getRequestQueue().add(ir);
        } else {
            showOfferTypeNotification(notificationContent);
        }
    }

    private void processPDPNotification(final NotificationContent notificationContent) {
        // Follows the same fetch-then-post flow as offers but has no offer preference check, so
        // PDP messages post whatever that setting is.
        if(notificationContent.getPromoImageUrl().length() > 0) {
            ImageRequest ir = new ImageRequest(notificationContent.getPromoImageUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    notificationContent.setSummary(notificationContent.getBody());
                    notificationContent.setPromoImage(bitmap);
                    showPdpNotification(notificationContent);
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showPdpNotification(notificationContent);
                }
            });

            VolleyLib.getRequestQueue().add(ir);
        } else {
            showPdpNotification(notificationContent);
        }
    }

    private void showOfferTypeNotification(NotificationContent notificationContent) {
        NotificationCompat.Builder mBuilder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
        mBuilder.setContentIntent(mAppNotifierBuilder.getPendingIntent("promotion_view",
                notificationContent.getPromoCode(), mPushMessageType, notificationContent.getBody()));
        // The id is the body's hash, so two offers with the same body replace each other while
        // different bodies stack.
        mNotificationManager.notify(notificationContent.getBody().hashCode(), mBuilder.build());
    }

    private void showAppUpdateAvailableNotification(NotificationContent notificationContent) {
        NotificationCompat.Builder mBuilder = mAppNotifierBuilder.getNotificationBuilder(notificationContent);
        // Tapping opens the store page instead of the app.
        mBuilder.setContentIntent(mAppNotifierBuilder.getPendingIntentForUpdateRequired());
        mNotificationManager.notify(APP_UPDATE_NOTIFICATION_ID, mBuilder.build());
    }
}
