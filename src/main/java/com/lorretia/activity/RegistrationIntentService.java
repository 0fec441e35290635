package com.lorretia.activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorretia.notifications.PushRegistration;

import java.util.UUID;

/**
 * Obtains the push token and hands it to PushRegistration.sendRegistrationToServer. There is no
 * push server to issue tokens, so the token is made here: a random UUID, kept in
 * SharedPreferences so that every start hands over the same one.
 */
public class RegistrationIntentService extends IntentService {

    private static final String PREFERENCES_NAME = "push_registration";
    private static final String KEY_PUSH_TOKEN = "push_token";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        PushRegistration.sendRegistrationToServer(getPushToken(context), context);
    }

    /**
     * Returns the stored token, making and storing one the first time.
     */
    private static synchronized String getPushToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_PUSH_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_PUSH_TOKEN, token).commit();
        }
        return token;
    }
}
