package com.lorretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Product;
import com.lorretia.entities.UserProfile;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.LoginActivityController;
import com.lorretia.ui.fragments.ProductDetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

    /** Signs out the user an earlier test left signed in (the app keeps its session in a database that outlives one test). */
    public static void signOut() {
        if (ProfileFeature.getInstance().isUserLoggedIn()) {
            ProfileFeature.getInstance().logoutUser();
        }
    }

    /**
     * Makes the next test a new run of the program: no activity of an earlier one counts as
     * started, and no user is signed in.
     */
    public static void freshProcess() {
        HS18Application.sSessionDepth = 0;
        signOut();
    }

    /** Opens a product page as the program's start intents do and waits for it. */
    public static HomeActivity openProductPage(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("home_start_view_name", "product_detail");
        intent.putExtra("product_detail", true);
        intent.putExtra("productId", productId);
        HomeActivity home = start(HomeActivity.class, intent);
        waitForProductPage(home, productId);
        return home;
    }

    /** Waits until the home screen shows the product page of the product, with its buy button. */
    public static void waitForProductPage(HomeActivity home, String productId) {
        waitFor("the product page of " + productId, () -> topFragment(home) instanceof ProductDetailFragment
                && visibleTexts(home.findViewById(R.id.home_activity_container)).contains("Product code: " + productId)
                && home.findViewById(R.id.button_pdp_buy_now).isEnabled()
                && home.findViewById(R.id.button_pdp_buy_now).getVisibility() == View.VISIBLE);
    }

    /** Signs in on the sign-in screen the app started and gives back the result it hands on. */
    public static int signIn(Intent login, String identity, String password) {
        LoginActivity activity = start(LoginActivity.class, login);
        ((EditText) activity.findViewById(R.id.edtUser)).setText(identity);
        ((EditText) activity.findViewById(R.id.edtPass)).setText(password);
        click(activity.findViewById(R.id.sign_in_button));
        waitFor("the sign-in", activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    /** An account made through the app's own sign-up service, signed out again. */
    public static void newAccount(String phone, String email, String password) {
        ProfileFeature profile = ProfileFeature.getInstance();
        assertEquals(BaseEntity.Status.OKAY, profile.generateSignUpOTP(phone, "SIGNUP_OTP", email).getStatus());
        assertEquals(BaseEntity.Status.OKAY,
                profile.signUpUser(backend().lastOtp(phone), phone, email, password).getStatus());
        profile.logoutUser();
    }

    /** Whether the latest dialog is on screen and shows the message. */
    public static boolean dialogShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && visibleTexts(dialog.getWindow().getDecorView()).contains(message);
    }

    /**
     * Hands a broadcast to the manifest receiver the package manager resolves for it, as the
     * platform does (Robolectric itself delivers only to receivers registered at run time).
     */
    public static void deliver(Intent broadcast) {
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the products of the listing on screen. */
    public static List<String> listingTitles(HomeActivity activity) {
        List<String> titles = new ArrayList<>();
        GridView grid = (GridView) activity.findViewById(R.id.category_product_grid_view);
        if (grid != null && grid.getAdapter() != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                titles.add(((Product) grid.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The nth shown view with the id under the root, in view order. */
    public static View nth(View root, int id, int nth) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        assertTrue("no view #" + nth + " of " + id, found.size() > nth);
        return found.get(nth);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Keeps what a feature's callback was given. */
    public static final class Result<T, E> implements ICallback<T, E> {
        public T value;
        public E error;

        @Override
        public void success(T t) {
            value = t;
        }

        @Override
        public void failure(E e) {
            error = e;
        }
    }
}
