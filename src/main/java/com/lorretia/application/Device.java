/*
 * Keeps device and install details in static fields behind one Device instance, which getInstance
 * creates with the first Context it receives. Construction sets the default store to GOOGLE and
 * initializes UiHelper. It then reads the Android ID, the package version name and the installer
 * package. The network state manager, store manager and user detail object are each created on
 * first request and reused afterwards. getUserManager builds the user detail from the store
 * manager's key-value table and creates that manager if needed.
 */
package com.lorretia.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.lorretia.common.DeviceStoreType;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.storage.database.DeviceUserDetail;
import com.lorretia.storage.filesystem.StoreManager;
import com.lorretia.utils.UiHelper;

public class Device {
	private static DeviceStoreType mStoreType;
	private static Context mContext = null;
	private static String mAppVersionName;
	private static String sDeviceId;
	private static NetworkStateManager mNetworkStateManager;
	private static DeviceUserDetail mDeviceUserDetail;
	private static StoreManager mStoreManager;
	private static Device mInstance = null;
	
	private Device(Context context) {
		Device.mContext = context;
		sDeviceId = "";

		// Default store
		mStoreType = DeviceStoreType.GOOGLE;

		UiHelper.init(mContext);
		initDeviceDetails();
	}
	
	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static Device getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Device(context);
		}
		return mInstance;
	}

	NetworkStateManager getNetworkStateManager() {
		if (mNetworkStateManager == null) {
			// Ensure that network state manager is initialized only ONCE.
			mNetworkStateManager = new NetworkStateManager(mContext);
		}
		return mNetworkStateManager;
	}

	StoreManager getStoreManager() {
		if (mStoreManager == null) {
			// Ensure that store manager is initialized only ONCE.
			mStoreManager = new StoreManager(mContext);
		}
		return mStoreManager;
	}
	
	public String getAppVersionName() {
		return mAppVersionName;
	}
	
	public String getDeviceId() {
		return sDeviceId;
	}

	DeviceStoreType getDeviceStore() {
		return mStoreType;
	}

	public void setDeviceStore(DeviceStoreType deviceStore) {
		mStoreType = deviceStore;
	}

	public DeviceUserDetail getUserManager() {
		if (mDeviceUserDetail == null) {
			mDeviceUserDetail = new DeviceUserDetail(getStoreManager()
					.getDatabase().getSqlKeyValueTable());
		}
		return mDeviceUserDetail;
	}

	private void initDeviceDetails() {
		// Replaces the empty id set in the constructor with the value of
		// Settings.Secure.ANDROID_ID.
		sDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		initAppVersion();
		initStoreType();
	}

	private void initAppVersion() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			mAppVersionName = pInfo.versionName;
		} catch (Exception e) { // if versionName isn't found, skip setting and
								// set to ""
			e.printStackTrace();
			mAppVersionName = "";
		}
	}

	private void initStoreType() {
		try {
			String installerPackageName = mContext.getPackageManager()
					.getInstallerPackageName(mContext.getPackageName());
			// A null installer name throws NullPointerException here. The exception is caught
			// below, so the store stays GOOGLE.
			if (installerPackageName.equals("com.amazon.venezia")) {
				mStoreType = DeviceStoreType.AMAZON;
			}
		} catch (Exception e) { // remains DeviceStoreType.GOOGLE
			e.printStackTrace();
		}
	}
}
