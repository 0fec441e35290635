/*
 * WorkManager worker that sends one Optimise tracking event. scheduleWork enqueues a single run
 * under the unique name "OPTIMISE". The run waits seven days after enqueueing and runs only with a
 * network connection. WorkManager then builds the worker through the two-argument constructor and
 * calls doWork.
 */
package com.lorretia.receivers;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.optimise.sdk.activities.OptimiseAppTracker;

import java.util.concurrent.TimeUnit;

public class OptimiseUpdateService extends Worker {

    private Context context;

    public static void scheduleWork() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();


        OneTimeWorkRequest workRequest =  new OneTimeWorkRequest.Builder(OptimiseUpdateService.class)
                .setConstraints(constraints)
                .setInitialDelay(7, TimeUnit.DAYS)
                .build();

        try {
            // With KEEP, a new request is discarded while one named "OPTIMISE" is pending.
            // Failures while enqueueing are printed and not rethrown, so the calling receiver
            // carries on.
            WorkManager.getInstance().enqueueUniqueWork("OPTIMISE", ExistingWorkPolicy.KEEP,workRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public OptimiseUpdateService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        // Kept so doWork can pass a Context to the tracker.
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Sends the event with fixed arguments and then reports success, so no retry is requested.
        OptimiseAppTracker.getInstance().trackEvent("", 33213, "", "", "", "", "", "", "", context);
        return Result.success(Data.EMPTY);
    }


}
