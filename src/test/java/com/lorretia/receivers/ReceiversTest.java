/*
 * Drives the app's broadcast receivers and its follow-up worker under Robolectric. Each test
 * delivers intents through AppRunner, then checks what HS18Application keeps, the state of the
 * "OPTIMISE" unique work, or what the backend recorded. Before each test, WorkManager is rebuilt
 * with a same-thread executor, so queued work and its state can be read straight after a delivery,
 * and the session depth is reset. The network and alarm tests follow two stored values: the
 * startup-update pending flag and the last update time in the key-value table.
 */
package com.lorretia.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.lorretia.AppRunner;
import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.services.scheduler.StartupUpdateHandler;
import com.lorretia.storage.filesystem.PreferencesProvider;
import com.lorretia.ui.activities.HomeActivity;
import com.optimise.sdk.activities.OptimiseAppTracker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's receivers and its worker: the install referrer, the Optimise follow-up
 * worker, network changes and the startup-update alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * The action carried by the startup-update alarm's saved intent, as the alarm test asserts;
     * delivering an intent with it asks for a startup refresh.
     */
    private static final String ACTION_STARTUP = "com.hs18.application.HS18Application.ACTION_STARTUP";

    @BeforeClass
    public static void startBackend() {
        // Runs once for the class; the same AppRunner.backend() call is used later to read what
        // the server received.
        AppRunner.backend();
    }

    @Before
    public void startWorkManager() {
        // What the manifest's start-up provider does on a device (Robolectric creates no
        // providers), with WorkManager's executors running each task at once.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        // A new WorkManagerImpl is set as the delegate before every test, so followUps() sees only
        // the work queued by the current test; the referrer tests rely on this when they assert
        // exactly one entry.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Started activities are counted across the tests of this class.
        HS18Application.sSessionDepth = 0;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent installReferrer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // A null referrer sends the broadcast with an unrelated extra and no "referrer" extra at
        // all, which is how the missing-referrer case is reached.
        return referrer == null ? intent.putExtra("from", "store") : intent.putExtra("referrer", referrer);
    }

    private static List<WorkInfo> followUps() throws Exception {
        // get() blocks on the future, which completes straight away because the configuration runs
        // every task on the calling thread.
        return WorkManager.getInstance(app()).getWorkInfosForUniqueWork("OPTIMISE").get();
    }

    @Test
    public void theInstallReferrerIsKeptSentWithEachCallAndTheFollowUpQueued() throws Exception {
        // A campaign referrer is kept verbatim, and the follow-up is only enqueued, not run, so it
        // stays ENQUEUED until something starts it.
        AppRunner.deliver(installReferrer("utm_source=mailer&utm_campaign=diwali"));
        assertEquals("utm_source=mailer&utm_campaign=diwali", HS18Application.getInstallReferrer());
        List<WorkInfo> work = followUps();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // Starting the home screen is what sends calls to the server; waitFor polls until the
        // backend has seen the referrer on one of them.
        AppRunner.startHome();
        AppRunner.waitFor("the referrer at the server",
                () -> AppRunner.backend().installReferrers().contains("utm_source=mailer&utm_campaign=diwali"));
    }

    @Test
    public void aMissingOrAdReferrerCountsAsOrganicAndTheFollowUpIsQueuedOnce() throws Exception {
        // Traced: no referrer gives "organic", and "gclid=1&utm_source=gmob" also gives "organic",
        // but "utm_source=partner" is kept. Three deliveries still leave a single entry under the
        // unique name.
        AppRunner.deliver(installReferrer(null));
        assertEquals("organic", HS18Application.getInstallReferrer());
        AppRunner.deliver(installReferrer("gclid=1&utm_source=gmob"));
        assertEquals("organic", HS18Application.getInstallReferrer());
        AppRunner.deliver(installReferrer("utm_source=partner"));
        assertEquals("utm_source=partner", HS18Application.getInstallReferrer());
        assertEquals(1, followUps().size());
    }

    @Test
    public void theFollowUpWorkerReportsToOptimise() throws Exception {
        AppRunner.deliver(installReferrer("utm_source=mailer"));
        WorkInfo queued = followUps().get(0);
        // The count is taken before the run, so the assertions check exactly one new event,
        // whatever the shared tracker instance recorded earlier.
        int before = OptimiseAppTracker.getInstance().getTrackedEventIds().size();
        // Seven days on, with a network: what WorkManager's test driver does for a delay and
        // constraints that are met.
        WorkManagerImpl.getInstance(app()).startWork(queued.getId().toString());
        AppRunner.waitFor("the follow-up", () -> {
            // The future's checked exceptions are rethrown as an AssertionError, because the
            // polled condition cannot throw them.
            try {
                return followUps().get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<Integer> events = OptimiseAppTracker.getInstance().getTrackedEventIds();
        assertEquals(before + 1, events.size());
        // The new event is appended at index before, and its id must be 33213.
        assertEquals(Integer.valueOf(33213), events.get(before));
    }

    private static Intent connectivityChange(boolean lost) {
        // EXTRA_NO_CONNECTIVITY set to true reports a lost connection, and false reports one that
        // came back.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost);
    }

    private static boolean pending() {
        // Each poll reads the pending flag through a new PreferencesProvider.
        return new PreferencesProvider(app()).isStartupUpdatePending();
    }

    private static String lastUpdate() {
        // An empty string stands in when no update time is stored, so the comparisons below never
        // meet null.
        return HS18Application.getKeyValueTable().get("last_update_time_key", "");
    }

    @Test
    public void aRefreshMissedOfflineRunsWhenTheNetworkReturns() throws Exception {
        // Waiting for the first refresh clears the pending flag, so the later assertTrue can only
        // come from the refresh missed while offline.
        AppRunner.startHome();
        AppRunner.waitFor("the refresh of the start", () -> !pending());
        List<NetworkStateManager.NetworkState> states = new ArrayList<>();
        HS18Application.getNetworkStateManager().addNetworkListener(states::add);
        try {
            // While offline, the startup action cannot refresh, so it only marks the refresh as
            // pending.
            AppRunner.setOnline(false);
            AppRunner.deliver(connectivityChange(true));
            AppRunner.deliver(new Intent(ACTION_STARTUP));
            assertTrue(pending());
            String before = lastUpdate();

            // Back online, the connectivity broadcast alone must run the pending refresh; the
            // changed update time proves it ran, and the listener saw exactly DISCONNECTED, then
            // CONNECTED.
            AppRunner.setOnline(true);
            AppRunner.deliver(connectivityChange(false));
            AppRunner.waitFor("the refresh", () -> !pending());
            assertFalse(before.equals(lastUpdate()));
            assertEquals(List.of(NetworkStateManager.NetworkState.DISCONNECTED, NetworkStateManager.NetworkState.CONNECTED),
                    states);
        } finally {
            // Restores the online state even when an assertion fails, so later tests do not start
            // offline.
            AppRunner.setOnline(true);
        }
    }

    @Test
    public void theStartupAlarmRefreshesTheStartupData() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class)).setup();
        AppRunner.waitFor("the home feed", () -> home.get().getHomeDataFlags().isDataFetched() && !pending());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // While the home screen is in front, the next alarm repeats at the foreground interval.
        assertEquals(StartupUpdateHandler.FOREGROUND_UPDATE_INTERVAL_MILLIS, alarm.getIntervalMs());
        // The alarm's PendingIntent is turned back into its saved intent, so the test delivers
        // exactly what the alarm would.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ACTION_STARTUP, broadcast.getAction());

        String before = lastUpdate();
        // The short pause lets the refreshed update time differ from the value read just before.
        Thread.sleep(5);
        AppRunner.deliver(broadcast);
        AppRunner.waitFor("the refreshed startup data", () -> !before.equals(lastUpdate()));

        // In the background the alarm repeats every six hours.
        home.pause().stop();
        // The alarm is read again after stop(), so it must have been rescheduled once the activity
        // left the foreground.
        assertEquals(StartupUpdateHandler.BACKGROUND_UPDATE_INTERVAL_MILLIS, alarms.getNextScheduledAlarm().getIntervalMs());
    }
}
