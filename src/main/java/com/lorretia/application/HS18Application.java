/*
 * Application start-up runs in onCreate, in a fixed order: publish the instance, build the Device,
 * load the configuration, optionally start crash reporting, start image loading, register the
 * analytics subscriber and set the inbox adapter, and finally mark the app ready. The static
 * table, file-system and store getters all reach through sInstance and its Device's store manager,
 * so they work only after onCreate has run. Readiness is shared between attachCallback and
 * setAppReady through mAppReadyCallbacks, whose lock also guards sAppReady.
 */
package com.lorretia.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.RocqSubscriber;
import com.lorretia.common.DeviceStoreType;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.images.VolleyLib;
import com.lorretia.notifications.NotificationAdapter;
import com.lorretia.storage.database.Database;
import com.lorretia.storage.database.RecentProductTable;
import com.lorretia.storage.database.RecentlySearchedTable;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.storage.database.SqlKeyValueTable;
import com.lorretia.storage.filesystem.FileSystem;
import com.lorretia.utils.DeviceUtils;
import com.moengage.addon.inbox.InboxManager;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

/**
 * The app's Application. It sets up the device details, storage, configuration, image loading and
 * analytics, then reports the app ready to everyone who waits for it, and gives the whole app its
 * shared tables and state.
 */
public class HS18Application extends Application {

    /**
     * Callers that need the app set up register one of these; it runs once the app is ready.
     */
    public interface AppReadyCallBack {
        void onReady();
    }

    private static final String KEY_INSTALL_REFERRER = "install_referrer";

    /**
     * Written only under the mAppReadyCallbacks lock, so a callback is either queued before the
     * flag turns true and later run by setAppReady, or run directly by attachCallback; it is never
     * lost or run twice.
     */
    public static boolean sAppReady = false;

    /**
     * Activities started and not yet stopped; 0 means the app is in the background.
     */
    public static int sSessionDepth = 0;

    /**
     * Set at the start of onCreate; until then every static getter except getNetworkStateManager
     * throws a NullPointerException.
     */
    private static HS18Application sInstance;
    /**
     * Stays MOBILE unless setDeviceType is called.
     */
    private static DeviceUtils.DeviceType sDeviceType = DeviceUtils.DeviceType.MOBILE;

    private final List<AppReadyCallBack> mAppReadyCallbacks = new ArrayList<>();
    private Device mDevice;
    /**
     * Start empty, not null, and live only in memory, so a new process starts with no UTM values.
     */
    private String mUtmSource = "";
    private String mUtmCampaign = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so getInstance already returns this object while the
        // steps below run.
        sInstance = this;
        // Cleared so that callbacks attached while setup runs are queued, not run before it
        // finishes.
        sAppReady = false;
        mDevice = Device.getInstance(this);
        AppConfig.loadConfiguration();
        // Reads the configuration, so loadConfiguration must come first.
        if (AppConfig.getCurrentConfiguration().isCrashReportingEnabled()) {
            Fabric.with(this, new Crashlytics());
        }
        VolleyLib.init(this);
        EventPublisher.getInstance().register(new RocqSubscriber(this));
        InboxManager.getInstance().setInboxAdapter(new NotificationAdapter());
        // Last step, so every queued callback sees the full setup; they run on the thread that
        // runs onCreate.
        setAppReady();
    }

    private void setAppReady() {
        List<AppReadyCallBack> callbacks;
        synchronized (mAppReadyCallbacks) {
            sAppReady = true;
            // Copies and clears under the lock, then runs the callbacks outside it, so threads
            // calling attachCallback never wait on callback work; clearing means each queued
            // callback runs once.
            callbacks = new ArrayList<>(mAppReadyCallbacks);
            mAppReadyCallbacks.clear();
        }
        for (AppReadyCallBack callback : callbacks) {
            callback.onReady();
        }
    }

    /**
     * Runs the callback now if the app is ready, else as soon as it is.
     */
    public void attachCallback(AppReadyCallBack callback) {
        synchronized (mAppReadyCallbacks) {
            if (!sAppReady) {
                mAppReadyCallbacks.add(callback);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock.
        callback.onReady();
    }

    public static HS18Application getInstance() {
        return sInstance;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getVersion() {
        return mDevice.getAppVersionName();
    }

    private static Database getDatabase() {
        return sInstance.mDevice.getStoreManager().getDatabase();
    }

    public static SqlKeyValueTable getKeyValueTable() {
        return getDatabase().getSqlKeyValueTable();
    }

    public static SharedPreferenceKeyValueTable getSharedPreferencesTable() {
        return getDatabase().getSharedPreferenceKeyValueTable();
    }

    public static RecentProductTable getRecentProductTable() {
        return getDatabase().getRecentProductTable();
    }

    public static RecentlySearchedTable getRecentlySearchedTable() {
        return getDatabase().getRecentlySearchedTable();
    }

    public static FileSystem getFileSystem() {
        return sInstance.mDevice.getStoreManager().getFileSystem();
    }

    /**
     * Null until the application has been created.
     */
    public static NetworkStateManager getNetworkStateManager() {
        // The only getter that tolerates a missing instance.
        return sInstance == null ? null : sInstance.mDevice.getNetworkStateManager();
    }

    public static DeviceStoreType getDeviceStoreType() {
        return sInstance.mDevice.getDeviceStore();
    }

    public static void setDeviceType(DeviceUtils.DeviceType deviceType) {
        sDeviceType = deviceType;
    }

    public static boolean isMobileDevice() {
        return DeviceUtils.DeviceType.MOBILE.equals(sDeviceType);
    }

    /**
     * Kept across starts, since the install broadcast comes only once.
     */
    public static void setInstallReferrer(String referrer) {
        getSharedPreferencesTable().put(KEY_INSTALL_REFERRER, referrer);
    }

    public static String getInstallReferrer() {
        return getSharedPreferencesTable().get(KEY_INSTALL_REFERRER);
    }

    public void setUtm(String source, String campaign) {
        mUtmSource = source;
        mUtmCampaign = campaign;
    }

    public String getUtmSource() {
        return mUtmSource;
    }

    public String getUtmCampaign() {
        return mUtmCampaign;
    }

    public static boolean isAppInForeground() {
        return sSessionDepth > 0;
    }

    /**
     * True exactly when isAppInForeground is false, as long as the depth never drops below 0: a
     * depth of 2 gives foreground true; a depth of 0 gives going-background true.
     */
    public static boolean isAppGoingBackground() {
        return sSessionDepth == 0;
    }
}
