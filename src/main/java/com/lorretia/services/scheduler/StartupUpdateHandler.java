/*
 * Refreshes startup data when the network is connected, and otherwise records in preferences that
 * an update is pending. A successful refresh clears that flag. The static methods schedule a
 * repeating elapsed-time alarm that broadcasts a startup action, every 30 minutes for foreground
 * or every 6 hours for background. The interval lives in a static field that each register call
 * sets just before it schedules.
 */
package com.lorretia.services.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.entities.HomeItems;
import com.lorretia.storage.filesystem.PreferencesProvider;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.StartupController;

/**
 * Checks networkState if CONNECTED, sends request for startup data. If
 * Disconnected, set an update pending state so that the data can be updated
 * later.
 * 
 */
public class StartupUpdateHandler {

	private Context mContext;
	public static final int REQUEST_CODE_ALARM_BROADCAST = 1222;
	public static final long FOREGROUND_UPDATE_INTERVAL_MILLIS = 1 * 30 *60 * 1000; // 0.5 hr
	public static final long BACKGROUND_UPDATE_INTERVAL_MILLIS = 6 * 60 * 60 * 1000; // 6 hrs
	/**
	 * Shared by all instances. registerUpdates uses whichever interval was set last, which is why
	 * each public register method writes it before the call.
	 */
	private static long sUpdateInterval = BACKGROUND_UPDATE_INTERVAL_MILLIS;

	public StartupUpdateHandler(Context context) {
		mContext = context;
	}

	public void updateStartupData() {
		final NetworkStateManager.NetworkState networkState = HS18Application
				.getNetworkStateManager().getNetworkState();
		if (networkState.equals(NetworkStateManager.NetworkState.CONNECTED)) {
			StartupController controller = new StartupController();
			controller.updateData(new ICallback<HomeItems, String>() {
				@Override
				public void success(HomeItems startupData) {
					setUpdatePending(false);

				}

				// A failed refresh leaves the pending flag as it was, so an earlier pending state
				// stays recorded.
				@Override
				public void failure(String error) {
				}
			});

		} else {
			setUpdatePending(true);
		}

	}

	private void setUpdatePending(boolean isPending) {
		PreferencesProvider preferencesProvider = new PreferencesProvider(
				mContext);
		preferencesProvider.setStartupUpdatePending(isPending);
	}

	/**
	 * Each call builds a PendingIntent with the same action and request code, so AlarmManager
	 * replaces the earlier alarm rather than adding a second one. Example: a foreground
	 * registration after a background one makes the first alarm fire 1,800,000 ms from now and
	 * repeat at that spacing. ELAPSED_REALTIME does not wake the device.
	 */
	private static void registerUpdates(Context context) {
		Intent receiverIntent = new Intent(
				"com.hs18.application.HS18Application.ACTION_STARTUP");
		PendingIntent sender = PendingIntent
				.getBroadcast(context, REQUEST_CODE_ALARM_BROADCAST, receiverIntent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += sUpdateInterval;

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime,
				sUpdateInterval, sender);
	}

	public static void registerBackgroundStartupUpdate(Context context) {
		sUpdateInterval = BACKGROUND_UPDATE_INTERVAL_MILLIS;
		registerUpdates(context);
	}

	public static void registerForegroundStartupUpdate(Context context) {
		sUpdateInterval = FOREGROUND_UPDATE_INTERVAL_MILLIS;
		registerUpdates(context);
	}
}
