/*
 * Prints the home screen and the navigation drawer as a user first sees them. It starts the
 * launcher activity, takes the intent that activity starts, and builds the home activity from that
 * intent.
 */
package com.lorretia;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.lorretia.activity.R;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.StartupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): starts the backend stand-in, has Robolectric launch the manifest's
 * launcher activity, follows the program to its home screen and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LaunchApp {

    @BeforeClass
    public static void startBackend() {
        // Must run before Robolectric makes the application, so that the app's api.domain points
        // at this backend.
        AppRunner.backend();
    }

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = AppRunner.start(StartupActivity.class, launcher);
        System.out.println("Started " + startup.getClass().getSimpleName());
        // Waits for the startup activity to start its next screen; the intent carries whatever
        // extras startup put on it.
        Intent home = AppRunner.nextStartedActivity("the home screen to be started");
        HomeActivity activity = AppRunner.start(HomeActivity.class, home);
        // The feed flag turns true once the home data has arrived.
        AppRunner.waitFor("the home feed", () -> activity.getHomeDataFlags().isDataFetched());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        System.out.println("Screen:");
        for (String text : AppRunner.visibleTexts(activity.findViewById(R.id.home_activity_container))) {
            System.out.println("  " + text);
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // A condition that holds at once idles the main looper a single time, which is enough for
        // the unanimated drawer opening to settle.
        AppRunner.waitFor("the drawer to open", () -> true);
        System.out.println("Drawer:");
        for (String text : AppRunner.visibleTexts(activity.findViewById(R.id.navigation_drawer))) {
            System.out.println("  " + text);
        }
    }
}
