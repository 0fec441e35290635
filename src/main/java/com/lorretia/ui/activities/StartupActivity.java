/*
 * Shows a launch screen that waits for the application to report ready, then runs one-time startup
 * work and forwards to HomeActivity. Readiness comes either from the static
 * HS18Application.sAppReady flag or from a callback attached to the application, and both paths
 * call handleAppStartup. A background thread reads a persisted "isAppLaunched" flag: on a first
 * launch the Facebook deferred app link is fetched before forwarding, otherwise HomeActivity
 * starts at once. The HomeActivity extras come from a deferred link, then MoEngage push data, then
 * the incoming start-view extras. An incoming data URI overrides those. Separately, an install
 * event carrying the advertising ID may be sent from its own thread.
 */
package com.lorretia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.application.HS18Application;
import com.lorretia.features.StartupFeature;
import com.lorretia.notifications.PushMessage;
import com.lorretia.notifications.PushRegistration;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.LogUtil;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.optimise.sdk.activities.OptimiseAppTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

public class StartupActivity extends FragmentsActivityWithToolBar {

	public static final String KEY_EXCEPTION_TRACE_EXTRA = "key_exception_trace";
	private static final String LOG_TAG = "STARTUP_ACTIVITY";
	public static Boolean IS_FORCE_UPDATE = false;
	/**
	 * Public static launch flag; the launch thread sets it to false on every start, whatever the
	 * stored "isAppLaunched" value is.
	 */
	public static Boolean IS_FRESH_APP_INSTALL = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
		// If the application is not ready yet, startup is deferred to mAppReadyCallback so that
		// push registration and routing do not run too early.
		if (HS18Application.sAppReady) {
			handleAppStartup();
		} else {
			attachOnReadyCallback();
		}
		// The Optimise install event is sent only when a "google_ad_id" value is stored but has
		// length zero. If the key is absent (null), no event is sent.
		if(HS18Application.getSharedPreferencesTable().get("google_ad_id") != null && HS18Application.getSharedPreferencesTable().get("google_ad_id").length() <= 0)
			sendOptimiseEvent(this);
		GtmTracking.getInstance().trackScreen("Splash");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Kept as a field so the same callback instance is handed to the application. Its onReady path
	 * ends in handleAppStartup, the same as the ready-at-create path.
	 */
	private HS18Application.AppReadyCallBack mAppReadyCallback = new HS18Application.AppReadyCallBack() {
		@Override
		public void onReady() {
			handleAppStartup();
		}
	};

	private void attachOnReadyCallback() {
		if (mAppReadyCallback != null && HS18Application.getInstance() != null)
			HS18Application.getInstance().attachCallback(mAppReadyCallback);
	}

	/**
	 * The overflow-menu tweak, push registration and device type all run before routing. This is
	 * because handleLaunchActivity ends by starting HomeActivity and finishing this activity.
	 */
	private void handleAppStartup() {
		reportCrashLogs();
		showOverFlowMenu();

		// Starting Push Registration here
		new PushRegistration().registerPush(this);
		HS18Application.setDeviceType(DeviceUtils.getDeviceType(this));
		publishNotification();
		handleLaunchActivity();
	}

	private void handleLaunchActivity() {
		// The stored flag is read and written off the main thread. "isAppLaunched" is set to true
		// after the branch, so only the very first launch takes the deferred-link path.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferenceKeyValueTable persistentMap = new SharedPreferenceKeyValueTable(StartupActivity.this);
				Boolean isAppLaunched = persistentMap.getBoolean("isAppLaunched");
				IS_FRESH_APP_INSTALL = false;
				if (isAppLaunched) {
					startHomeActivity();
				} else {
					checkFbDeferredLink();

				}
				persistentMap.put("isAppLaunched", true);
			}
		}).start();

	}

	private void startHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		// Push parameters take priority only when the intent has extras and MoEngage recognises
		// it. A MoEngage intent with an empty parameter map falls back to the plain extras.
		if (getIntent().getExtras() != null && MoEngageNotificationUtils.isFromMoEngagePlatform(getIntent())) {
			Map<String, String> data = PushMessage.getPushNotificationParameters(getIntent());
			if (data != null && data.size() > 0) {
				HS18Application.getInstance().setUtm("notification", "notification");
				setHomeIntentExtrasForPushNotification(intent, data);
			} else
				setHomeIntentExtras(intent);
		} else {
			setHomeIntentExtras(intent);
		}

		startActivity(intent);

		// Finishing removes the splash from the back stack, so pressing back from HomeActivity
		// does not return here.
		finish();
	}

	private void checkFbDeferredLink() {
		final Intent intent = new Intent(this, HomeActivity.class);

		try {
			// Routing on a first launch waits for this asynchronous fetch, and the completion
			// handler starts HomeActivity itself. A non-null link wins outright and skips both
			// push data and setDeepLinkingData.
			AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					if (appLinkData != null) {
						String deeplinkUrl = appLinkData.getTargetUri().toString();
						if (deeplinkUrl != null) {
							// A target URI containing "/scanbuy/" also sets home_scan_buy. For
							// example, a URI of .../scanbuy/123 sets that flag and passes the full
							// URI as home_start_view_value.
							if (deeplinkUrl.contains("/scanbuy/"))
								intent.putExtra("home_scan_buy", true);
							intent.putExtra("home_start_view_name",
									"deepLinkingView");
							intent.putExtra("home_start_view_value", deeplinkUrl);
							StartupFeature.getInstance().setDeepLinkingView(true);
						}
					} else if (StartupActivity.this.getIntent().getExtras() != null
							&& MoEngageNotificationUtils.isFromMoEngagePlatform(StartupActivity.this.getIntent())) {

						Map<String, String> data = PushMessage.getPushNotificationParameters(StartupActivity.this
								.getIntent());
						if (data != null && data.size() > 0) {
							HS18Application.getInstance().setUtm("notification",
									"notification");
							StartupActivity.this.setHomeIntentExtrasForPushNotification(intent, data);
						} else
							setHomeIntentExtras(intent);
					} else {
						setHomeIntentExtras(intent);
					}
					startActivity(intent);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (getIntent().getExtras() != null && MoEngageNotificationUtils.isFromMoEngagePlatform(getIntent())) {
				Map<String, String> data = PushMessage.getPushNotificationParameters(getIntent());
				if (data != null && data.size() > 0) {
					HS18Application.getInstance().setUtm("notification", "notification");
					setHomeIntentExtrasForPushNotification(intent, data);
				} else
					setHomeIntentExtras(intent);
			} else {
				setHomeIntentExtras(intent);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Start-view extras are copied only when a view name is present; a value without a name is
	 * dropped. setDeepLinkingData runs last and may overwrite both.
	 */
	private void setHomeIntentExtras(Intent intent) {
		if (getIntent().getExtras() != null) {
			String startViewName = getIntent().getStringExtra("home_start_view_name");
			String startViewValue = getIntent().getStringExtra("home_start_view_value");
			if (startViewName != null) {
				intent.putExtra("home_start_view_name", startViewName);
				intent.putExtra("home_start_view_value", startViewValue);
			}

		}
		setDeepLinkingData(intent);
	}

	/**
	 * Sets the start view from the push map's "name" and "value" entries. Example: name "cat_view"
	 * with catName "Shoes" also forwards catName and catKeyword. The new-task and clear-task flags
	 * make HomeActivity the root of a fresh task.
	 */
	private void setHomeIntentExtrasForPushNotification(Intent intent, Map<String, String> data) {
		intent.putExtra("home_start_view_name", data.get("name"));
		intent.putExtra("home_start_view_value", data.get("value"));
		// Push data without a "name" entry skips the category extras.
		if ("cat_view".equalsIgnoreCase(data.get("name"))) {
			intent.putExtra("catName", data.get("catName"));
			intent.putExtra("catKeyword", data.get("catKeyword"));

		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		setDeepLinkingData(intent);
	}

	/**
	 * When the launching intent carries a data URI, it replaces any home_start_view_name/value set
	 * earlier, including push-derived values. It also marks the deep-linking view in
	 * StartupFeature.
	 */
	private void setDeepLinkingData(Intent intent) {
		if (getIntent().getData() != null) {

			String deeplinkUrl = getIntent().getDataString();
			if (deeplinkUrl.contains("/scanbuy/"))
				intent.putExtra("home_scan_buy", true);
			intent.putExtra("home_start_view_name",
					"deepLinkingView");
			intent.putExtra("home_start_view_value", deeplinkUrl);
			StartupFeature.getInstance().setDeepLinkingView(true);

		}

	}

	private void publishNotification() {

		String launchActivityName = getIntent().getStringExtra("PushNotificationActionKey");
		String launchActivityLabel = null;
		if (launchActivityName != null) {
			launchActivityLabel = getIntent().getStringExtra("PushNotificationLabelKey");
		}
	}

	private void reportCrashLogs() {
		String exceptionTrace = null;
		if (getIntent().getExtras() != null) {
			exceptionTrace = getIntent().getStringExtra(KEY_EXCEPTION_TRACE_EXTRA);
		}
	}

	// Forces the overflow menu to show even on devices with a hardware menu key.
	private void showOverFlowMenu() {
		// Uses reflection on the platform's private sHasPermanentMenuKey field. Any failure, such
		// as the field being missing, is only logged and startup continues.
		try {
			if (!DeviceUtils.IsPreIcs()) {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			}
		} catch (Exception ex) {
			LogUtil.getInstance().logE(LOG_TAG, "Error.", ex);
		}
	}
	
	/**
	 * The advertising ID lookup blocks, so it runs on its own thread. A non-empty ID is stored
	 * under "google_ad_id" before trackInstall is called with it. Every exception is printed and
	 * swallowed, so a failure here never affects routing.
	 */
	private void sendOptimiseEvent(final Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String advertisingId;
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
					advertisingId = adInfo.getId();
					if(advertisingId != null && advertisingId.length() > 0)
					HS18Application.getSharedPreferencesTable().put("google_ad_id", advertisingId);
					OptimiseAppTracker.getInstance().trackInstall(null, 33210, "", "", "", "", "", advertisingId, "NO", ctx);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
	}
}
