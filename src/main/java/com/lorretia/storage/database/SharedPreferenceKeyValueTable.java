package com.lorretia.storage.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key-value calls of SqlKeyValueTable over the app's SharedPreferences, for values that must
 * be read without the database. A missing string reads as "", a missing flag as false.
 */
public class SharedPreferenceKeyValueTable {
    private final static String preferencesName = "hs18_preferences";
    private final SharedPreferences mPreferences;

    public SharedPreferenceKeyValueTable(Context context) {
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
