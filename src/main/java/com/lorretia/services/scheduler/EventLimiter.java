package com.lorretia.services.scheduler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once, a fixed time after it is asked for, on a background thread. Requests made
 * while a run is pending join that run, so a burst of requests gives one run.
 */
public class EventLimiter {
    private final Runnable mTask;
    private final long mDelayMillis;
    private final Timer mTimer = new Timer(true);
    private TimerTask mPendingTask;

    public EventLimiter(Runnable task, long delayMillis) {
        mTask = task;
        mDelayMillis = delayMillis;
    }

    /**
     * Schedules a run unless one is already pending.
     */
    public synchronized void schedule() {
        if (mPendingTask == null) {
            forceSchedule();
        }
    }

    /**
     * Drops any pending run and schedules a new one a full delay from now.
     */
    public synchronized void forceSchedule() {
        if (mPendingTask != null) {
            mPendingTask.cancel();
        }
        mPendingTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (EventLimiter.this) {
                    if (mPendingTask == this) {
                        mPendingTask = null;
                    }
                }
                mTask.run();
            }
        };
        mTimer.schedule(mPendingTask, mDelayMillis);
    }
}
