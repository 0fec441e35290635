/*
 * Handles the install referrer broadcast. It first hands the intent to the Optimise SDK receiver,
 * then derives a referrer string, stores it on the application and reports it to install and
 * first-launch tracking. It then passes the intent to MoEngage and EventPublisher, and finally
 * schedules the delayed Optimise worker.
 */
package com.lorretia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.application.HS18Application;
import com.moe.pushlibrary.InstallReceiver;
import com.optimise.sdk.activities.OptimiseReferrerReceiver;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    public InstallBroadcastReceiver() {
    }

    /**
     * 1. Capture install referrer
     * 2. Set install referrer
     * 3. Fire install event
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        OptimiseReferrerReceiver optimiseReferrerReceiver = new OptimiseReferrerReceiver();
        optimiseReferrerReceiver.onReceive(context, intent);

        String referrer = getReferrer(intent);
        HS18Application.setInstallReferrer(referrer);

        //Tracking Install Campaign
        TrackingFeature.getInstance().trackInstall(referrer);
        GtmTracking.getInstance().firstLaunch(referrer);

        //MoEngage
        InstallReceiver.registerInstallation(context, intent);
        EventPublisher.getInstance().trackCampaign(context, intent);

        // Uses the unique-work KEEP policy, so another broadcast does not replace a run that is
        // still pending.
        OptimiseUpdateService.scheduleWork();

    }

    /**
     * Getting referrer from install broadcast intent
     *
     * @param intent
     * @return install referrer
     */
    private String getReferrer(Intent intent) {
        // Stays "" only when the intent has no extras or an exception is thrown. A missing or
        // empty referrer, or one containing "gmob" such as "utm_source=gmob_x", becomes "organic".
        String referrer = "";
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                referrer = extras.getString("referrer");

                if (referrer == null || referrer.length() == 0 || referrer.contains("gmob")) {
                    referrer = "organic";
                }
            }
        } catch (Exception e) {

        }

        return referrer;
    }
}
