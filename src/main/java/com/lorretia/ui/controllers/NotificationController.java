/*
 * Registers the given token with the notification feature singleton on a new background thread;
 * the caller gets no result or completion signal.
 */
package com.lorretia.ui.controllers;

import com.lorretia.features.NotificationFeature;

public class NotificationController {
    public void registerGCMToken(final String gcmToken) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NotificationFeature.getInstance().registerGCMToken(gcmToken);
            }
        }).start();
    }
}
