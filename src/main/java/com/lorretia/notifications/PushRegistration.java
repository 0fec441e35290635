/*
 * Starts push registration and passes the push token on. On devices whose manufacturer is Amazon,
 * it records the Amazon store in preferences and on the device, and starts no registration
 * service. On other devices it starts RegistrationIntentService. sendRegistrationToServer gives a
 * token to MoEngage and to NotificationController, waiting for the application's ready callback if
 * the app is not ready yet.
 */
package com.lorretia.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorretia.activity.RegistrationIntentService;
import com.lorretia.application.HS18Application;
import com.lorretia.common.DeviceStoreType;
import com.lorretia.ui.controllers.NotificationController;
import com.lorretia.utils.LogUtil;
import com.moengage.push.PushManager;

public class PushRegistration {

    private static final String LOG_TAG = "PUSH_REGISTRATION";

    public void registerPush(Context context) {
        // The manufacturer is lowercased first, so "Amazon" and "AMAZON" both match.
        if (Build.MANUFACTURER.toLowerCase().equals("amazon")) {
            setAmazonMarketPlace();
        } else {
            initGCM(context);
        }
    }

    private void initGCM(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    private void setAmazonMarketPlace() {
        HS18Application.getSharedPreferencesTable().put("X-HS18-App-Sub-Platform", "androidAmazonApp");
        HS18Application.getInstance().getDevice().setDeviceStore(DeviceStoreType.AMAZON);
    }

    /**
     * If the app is not ready, the token and context are held by a ready callback and sent from
     * onReady instead.
     */
    public static void sendRegistrationToServer(String registrationID, Context context) {
        if (HS18Application.sAppReady) {
            sendRegTokenToServer(registrationID, context);
        } else {
            attachOnReadyCallback(registrationID, context);
        }
    }

    //Waiting for HS18Application to be ready
    private static void attachOnReadyCallback(final String registrationID, final Context context) {
        HS18Application.getInstance().attachCallback(new HS18Application.AppReadyCallBack() {
            @Override
            public void onReady() {
                sendRegTokenToServer(registrationID, context);
            }
        });
    }


    private static void sendRegTokenToServer(String registrationID, Context context) {
        LogUtil.getInstance().logI(LOG_TAG, "sendRegTokenToServer() regID:" + registrationID);
        // The token goes to MoEngage first, then to the app's own registration through a new
        // NotificationController.
        PushManager.getInstance().refreshToken(context, registrationID);
        NotificationController controller = new NotificationController();
        controller.registerGCMToken(registrationID);
    }
}
