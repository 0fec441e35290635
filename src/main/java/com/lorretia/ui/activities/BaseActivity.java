/*
 * Base for plain activities that only build their UI once the application is ready; otherwise they
 * open StartupActivity and finish. onStart and onStop keep a shared session depth count so the
 * first started activity registers a foreground startup update and going to the background
 * registers a background one.
 */
package com.lorretia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.services.scheduler.StartupUpdateHandler;
import com.lorretia.ui.components.CustomExceptionHandler;
import com.lorretia.utils.DeviceUtils;

public abstract class BaseActivity extends Activity {
    private HS18Application mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (HS18Application) getApplication();
        if (HS18Application.sAppReady) {
            // Runs before orientation and the crash handler are set, and is skipped entirely when
            // the app is not ready.
            onReady(savedInstanceState);
            DeviceUtils.setOrientation(this);
            if (AppConfig.getCurrentConfiguration().isCrashReportingEnabled()) {
                Thread.setDefaultUncaughtExceptionHandler(
                    new CustomExceptionHandler(this, StartupActivity.class));
            }
        }
        else {
            Intent intent = new Intent(this, StartupActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Subclasses build their UI here instead of overriding onCreate.
     */
    protected abstract void onReady(Bundle savedInstanceState);

    @Override
    protected void onStart() {
        // Static count of started activities: A starts (1, registers), B starts (2, skips), A
        // stops (back to 1).
        HS18Application.sSessionDepth++;

        if (HS18Application.sSessionDepth == 1) {
            StartupUpdateHandler.registerForegroundStartupUpdate(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        HS18Application.sSessionDepth--;
        if (HS18Application.isAppGoingBackground()) {
            StartupUpdateHandler.registerBackgroundStartupUpdate(this);
        }
        super.onStop();
    }
}
