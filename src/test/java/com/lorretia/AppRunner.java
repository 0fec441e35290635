package com.lorretia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        long end = System.currentTimeMillis() + 20000;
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
