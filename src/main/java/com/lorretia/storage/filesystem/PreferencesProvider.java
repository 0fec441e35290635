/*
 * Reads and writes user settings in the app's default SharedPreferences and substitutes a default
 * whenever a key is absent. Each getter reads the stored value; the two writers use apply, which
 * saves without blocking the caller.
 */
package com.lorretia.storage.filesystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lorretia.activity.R;

public class PreferencesProvider {
    public static final String NOTIFICATION_OFFER_PREFERENCE_KEY = "notification_offer_key";
    public static final String NOTIFICATION_VIBRATE_PREFERENCE_KEY = "notification_vibrate_preference_key";
    public static final String NOTIFICATION_SOUND_PREFERENCE_KEY = "notification_sound_preference_key";
    public static final String HELP_ACTIVITY_PREFERENCE_KEY = "preference_help_key";
    public static final String SWITCH_HOME_PREFERENCE_KEY = "switch_home_preference_key";
    private final static String KEY_STARTUP_UPDATE_PENDING = "is_startup_update_pending";
    private final static String KEY_TV_BUTTON_FLSH_COUNT = "tv_button_flash_count";

    private final SharedPreferences mSharedPreferences;
    private final Context mContext;

    public PreferencesProvider(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getSoundPreference() {
        // "-1" marks that no sound has been chosen. In that case the system default notification
        // URI is returned as a string.
        String soundValue = mSharedPreferences.getString(NOTIFICATION_SOUND_PREFERENCE_KEY, "-1");
        if (soundValue.equals("-1")) {
            return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        }
        return soundValue;
    }

    public String getVibratePreference() {
        // The default comes from string resources, so it follows the app's localized resource
        // values.
        return mSharedPreferences.getString(NOTIFICATION_VIBRATE_PREFERENCE_KEY, mContext.getString(R.string.settings_notification_vibrate_option_silent));
    }

    public String getSwitchHomePreference() {
        return mSharedPreferences.getString(SWITCH_HOME_PREFERENCE_KEY, mContext.getString(R.string.settings_switch_home_option_pager));
    }

    public boolean getOfferNotificationPreference() {
        return mSharedPreferences.getBoolean(NOTIFICATION_OFFER_PREFERENCE_KEY, true);
    }

    public boolean isStartupUpdatePending() {
        // Defaults to true, so a fresh install reports a pending update until
        // setStartupUpdatePending(false) is called.
        return mSharedPreferences.getBoolean(KEY_STARTUP_UPDATE_PENDING, true);
    }

    public void setStartupUpdatePending(boolean isPending) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_STARTUP_UPDATE_PENDING, isPending);
        editor.apply();
    }

    /**
     * A countdown starts at 5 when no count is stored. Each call while the count is positive
     * stores count−1 and returns true: 5→4, …, 1→0. From the sixth call on it returns false and
     * writes nothing.
     */
    public boolean shouldMakeTvButtonFlash() {
        int count = mSharedPreferences.getInt(KEY_TV_BUTTON_FLSH_COUNT, 5);
        if (count > 0) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(KEY_TV_BUTTON_FLSH_COUNT, count - 1);
            editor.apply();
        }
        return count > 0;
    }
}
