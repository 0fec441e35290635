/*
 * Wraps android.util.Log so every tag is prefixed with GLOBAL_TAG. Verbose, info and debug
 * messages are written only while the current AppConfig enables logging, while warnings and errors
 * are always written. The error variant taking a Throwable also reports it to Crashlytics when
 * Fabric is initialized and to ExceptionLogUtil for upload.
 */
package com.lorretia.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lorretia.application.AppConfig;

import io.fabric.sdk.android.Fabric;

public class LogUtil {

	/**
	 * For example a TAG of "Cart" is logged as "HS18_Cart".
	 */
	private static final String GLOBAL_TAG = "HS18_";
	private static LogUtil sInstance;

	private LogUtil() {

	}

	public static LogUtil getInstance() {
		if (sInstance == null) {
			sInstance = new LogUtil();
		}

		return sInstance;
	}

	public void logV(final String TAG, final String MESSAGE) {
		if (AppConfig.getCurrentConfiguration().isLoggingEnabled()) {
			Log.v(GLOBAL_TAG + TAG, MESSAGE);
		}
	}

	public void logI(final String TAG, final String MESSAGE) {
		if (AppConfig.getCurrentConfiguration().isLoggingEnabled()) {
			Log.i(GLOBAL_TAG + TAG, MESSAGE);
		}
	}

	public void logD(final String TAG, final String MESSAGE) {
		if (AppConfig.getCurrentConfiguration().isLoggingEnabled()) {
			Log.d(GLOBAL_TAG + TAG, MESSAGE);
		}
	}

	public void logW(final String TAG, final String MESSAGE) {
		Log.w(GLOBAL_TAG + TAG, MESSAGE);
	}

	public void logE(final String TAG, final String MESSAGE) {
		Log.e(GLOBAL_TAG + TAG, MESSAGE);
	}

	public void logE(final String TAG, final String MESSAGE, final Throwable tr) {
		Log.e(GLOBAL_TAG + TAG, MESSAGE, tr);

		// Sending crash log through Fabric
		if (Fabric.isInitialized()) {
			Crashlytics.logException(tr);
		}
		// Runs on every call whatever the logging flag or Fabric state, and each call starts a
		// background upload thread.
		ExceptionLogUtil.getInstance().log(tr);
	}
}
