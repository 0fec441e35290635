/*
 * AppCompat base for toolbar screens that holds shared request and result codes. When the app is
 * not ready it opens StartupActivity and finishes; otherwise it sets orientation and, with crash
 * reporting on, a process-wide exception handler. It forwards start, stop, resume and saved-state
 * calls to MoEHelper and tracks the shared session depth, so the first started activity refreshes
 * startup data at once and registers the foreground update. Results from the standalone YouTube
 * player are passed to YoutubeProvider.
 */
package com.lorretia.ui.compatibility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.services.scheduler.StartupUpdateHandler;
import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.ui.components.CustomExceptionHandler;
import com.lorretia.utils.DeviceUtils;
import com.moe.pushlibrary.MoEHelper;

public abstract class FragmentsActivityWithToolBar extends AppCompatActivity {
    // Request and result codes for intents
    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    public static final int REQUEST_CODE_ADD_ADDRESS = 3;
    public static final int REQUEST_CODE_ADDRESS = 4;
    public static final int REQUEST_CODE_ORDER_ITEMS = 5;
    public static final int REQUEST_CODE_BILLING_ADDRESS= 6;
    public static final int REQUEST_CODE_SCAN_AND_BUY=7;
    /**
     * Custom result codes start at 11, away from RESULT_CANCELED (0) and RESULT_OK (-1).
     */
    public static final int RESULT_ORDER_DIRTY = 11;
    public static final int RESULT_SHIPPING_ADDRESS_DIRTY = 12;
    public static final int RESULT_ADDRESS_ADDED=13;
    public static final int RESULT_ADDRESS_DIRTY=14;
	private MoEHelper mHelper;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
		// Fetched before the readiness check, so mHelper is set in both branches.
		mHelper = MoEHelper.getInstance(this);
        if (HS18Application.sAppReady) {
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

    @Override
    protected void onStart() {
        HS18Application.sSessionDepth++;

        if (HS18Application.sSessionDepth == 1) {
            // Unlike BaseActivity, startup data is also refreshed immediately when the first
            // activity starts.
            new StartupUpdateHandler(this).updateStartupData();
            StartupUpdateHandler.registerForegroundStartupUpdate(this);
        }
        super.onStart();
		// Each MoEHelper call comes after the matching framework call.
		mHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        HS18Application.sSessionDepth--;
        if (HS18Application.isAppGoingBackground()) {
            StartupUpdateHandler.registerBackgroundStartupUpdate(this);
        }
        super.onStop();
		mHelper.onStop(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		mHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mHelper.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_START_STANDALONE_PLAYER) {
			// Any non-OK result is treated as a player failure and passed with its intent to
			// YoutubeProvider.
			if (resultCode != RESULT_OK) {
				YoutubeProvider.onActivityResultError(this, data);
			} else {
				YoutubeProvider.onActivityResultOk();
			}
		}
	}
}
