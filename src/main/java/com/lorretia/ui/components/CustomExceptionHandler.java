package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorretia.ui.activities.StartupActivity;
import com.lorretia.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler that the base activities install when crash reporting is on: it reports the
 * crash, restarts the app at the given activity with the stack trace in the extra
 * StartupActivity.KEY_EXCEPTION_TRACE_EXTRA, and then leaves the crash to the platform's own
 * handler.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "CRASH_HANDLER";

    private final Activity mActivity;
    private final Class<?> mRestartActivity;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CustomExceptionHandler(Activity activity, Class<?> restartActivity) {
        mActivity = activity;
        mRestartActivity = restartActivity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Activities install a new handler each time; keep the platform's, not the previous one of ours.
        mDefaultHandler = current instanceof CustomExceptionHandler
                ? ((CustomExceptionHandler) current).mDefaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        try {
            LogUtil.getInstance().logE(LOG_TAG, "Uncaught exception", throwable);
            Intent intent = new Intent(mActivity, mRestartActivity);
            intent.putExtra(StartupActivity.KEY_EXCEPTION_TRACE_EXTRA, trace.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Could not restart after a crash", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }
}
