/*
 * On each broadcast, updates startup data at once if the application is ready. Otherwise it
 * registers a ready callback that runs the update later.
 */
package com.lorretia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretia.application.HS18Application;
import com.lorretia.services.scheduler.StartupUpdateHandler;

/**
 * Broadcast receiver which triggers startup data updates.
 */
public class StartupUpdateBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;
    private StartupUpdateHandler mUpdateHandler;


    /**
     * Reads mUpdateHandler when the callback fires, so it uses the handler from the latest
     * onReceive on this instance.
     */
    private HS18Application.AppReadyCallBack mAppReadyCallback = new HS18Application.AppReadyCallBack() {

        @Override
        public void onReady() {
            if (mUpdateHandler != null) {
                mUpdateHandler.updateStartupData();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Created before the readiness check, so the callback never finds it null for this
        // broadcast.
        mUpdateHandler = new StartupUpdateHandler(mContext);

        if (HS18Application.sAppReady) {
            mUpdateHandler.updateStartupData();
        } else {
            HS18Application.getInstance().attachCallback(mAppReadyCallback);
        }
    }
}
