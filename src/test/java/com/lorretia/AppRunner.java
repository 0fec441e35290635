package com.lorretia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.entities.UserProfile;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.LoginActivityController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/**
 * Runs the program the way a user meets it: one backend stand-in for the whole test run, which
 * the api.domain setting points the app at (call {@link #backend()} before the application is
 * made, e.g. from @BeforeClass), and helpers to start activities as the program starts them and
 * to let the app's background threads and main looper settle.
 */
public final class AppRunner {
    private static BackendStandIn sBackend;
    private static final Map<Activity, ActivityController<?>> sControllers = new WeakHashMap<>();

    private AppRunner() {
    }

    public static synchronized BackendStandIn backend() {
        if (sBackend == null) {
            sBackend = BackendStandIn.start(0);
            System.setProperty("api.domain", sBackend.getDomain());
        }
        return sBackend;
    }

    /**
     * Idles the main looper until the condition holds, giving background threads time to post.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity the program started, waiting for it to be started.
     */
    public static Intent nextStartedActivity(String what) {
        final Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        sControllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    /**
     * Hands a started activity a new intent, as the platform does for a single-task activity.
     */
    public static void newIntent(Activity activity, Intent intent) {
        sControllers.get(activity).newIntent(intent);
    }

    /**
     * Starts the home screen as StartupActivity does and waits for its feed.
     */
    public static HomeActivity startHome() {
        HomeActivity activity = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        waitFor("the home feed", () -> activity.getHomeDataFlags().isDataFetched()
                && topFragment(activity) != null);
        return activity;
    }

    public static Fragment topFragment(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_activity_container);
    }

    /**
     * Signs a seeded user in through the app's own login (LoginActivityController), as the sign-in
     * screen does, and waits for the answer.
     */
    public static void login(String identity, String password) {
        final String[] result = new String[1];
        new LoginActivityController().loginUser(identity, password, new ICallback<UserProfile, String>() {
            @Override
            public void success(UserProfile profile) {
                result[0] = "ok";
            }

            @Override
            public void failure(String error) {
                result[0] = "failed: " + error;
            }
        });
        waitFor("the login of " + identity, () -> result[0] != null);
        if (!"ok".equals(result[0])) {
            throw new AssertionError("login of " + identity + " " + result[0]);
        }
    }

    /**
     * Takes the device off the network or puts it back, on the connectivity service that the
     * app's NetworkStateManager reads (it keeps the one of the first application of the run).
     */
    public static void setOnline(boolean online) {
        try {
            Field field = NetworkStateManager.class.getDeclaredField("mConnectivityManager");
            field.setAccessible(true);
            ConnectivityManager connectivity = (ConnectivityManager) field.get(HS18Application.getNetworkStateManager());
            shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                    : null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks a view as a user would and lets the main looper run.
     */
    public static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click on " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts on screen, in view order.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
