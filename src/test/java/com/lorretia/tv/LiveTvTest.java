/*
 * Drives HomeActivity under Robolectric, on a tall screen so that lists lay out many rows.
 * Expected product titles are read straight from the backend's schedule endpoint with schedule()
 * and titles(), then compared with the products held by on-screen adapters via listTitles().
 * Because loading is asynchronous, most checks poll with AppRunner.waitFor. State shared across
 * steps includes the backend's view-session and cart counters, the stream address in the key-value
 * table, alarms and notifications on the Robolectric application, and the NotificationFeature
 * singleton, which one test clears.
 */
package com.lorretia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretia.AppRunner;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.ShopTestSupport;
import com.lorretia.entities.Product;
import com.lorretia.features.NotificationFeature;
import com.lorretia.receivers.ReminderService;
import com.lorretia.utils.DateUtils;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.StartupActivity;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.lorretia.ui.fragments.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Live TV: the screen from the drawer, the home tile, the toolbar and a push, its on-air
 * and recently aired tabs, the player, buying from TV, the past days and the show reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LiveTvTest {

    @BeforeClass
    public static void startBackend() {
        // Called before any test for its effect; the handle is not kept, and tests fetch it again
        // when they need it.
        AppRunner.backend();
    }

    @Test
    public void liveTvShowsWhatIsOnAirAndWhatAiredAndReportsTheViewing() throws Exception {
        // The controller is kept so the test can later pause, resume and deliver a new intent to
        // the same activity.
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, and idling the main looper lets it settle before the
        // click.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.click(home.findViewById(R.id.live_tv_item));
        drawer.closeDrawer(GravityCompat.START, false);

        // The expected titles are those of the first channel's on-air shows, in schedule order.
        List<String> onAir = titles(schedule("").getAsJsonArray("channelsDayScheduleList").get(0)
                .getAsJsonObject().getAsJsonArray("onAir"));
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));

        // Watching for a while and then turning to the recently aired tab reports the viewing.
        int sessions = AppRunner.backend().tvViewSessions();
        // Lets more than a second of viewing pass before the tab change that reports it.
        Thread.sleep(1100);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tv_parent_tabs);
        // Tab 0 is the recently aired tab, and tab 1 is the on-air tab.
        assertEquals("Recently Aired", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(0).select();
        List<String> aired = titles(schedule("").getAsJsonArray("channelsDayScheduleList").get(0)
                .getAsJsonObject().getAsJsonArray("pastShowSchedules").get(0).getAsJsonObject().getAsJsonArray("schedule"));
        // The grid lists the day's first past show in the reverse of the schedule's order.
        Collections.reverse(aired);
        AppRunner.waitFor("the products aired today", () -> aired.equals(listTitles(home, R.id.tv_pastProduct_gridView)));
        // Leaving the on-air tab adds exactly one view session.
        AppRunner.waitFor("the viewing report", () -> AppRunner.backend().tvViewSessions() == sessions + 1);

        // Back on air, leaving the app reports the viewing too.
        tabs.getTabAt(1).select();
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
        Thread.sleep(1100);
        // Pausing the activity reports the second viewing, bringing the count to two more than at
        // the start.
        controller.pause();
        AppRunner.waitFor("the viewing report", () -> AppRunner.backend().tvViewSessions() == sessions + 2);
        controller.resume();

        // A push for live TV, tapped, opens it over the home feed.
        home.onBackPressed();
        // Back returns to the home feed before the push is delivered.
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(home) instanceof HomeFragment);
        // The push carries the live TV type and the flag marking it as coming from the push
        // platform.
        Intent push = new Intent(home, StartupActivity.class).putExtra("type", "live_tv")
                .putExtra(MoEngageNotificationUtils.EXTRA_FROM_PUSH_PLATFORM, true);
        AppRunner.start(StartupActivity.class, push);
        // The start screen forwards to home with an extra that names the live TV view.
        Intent started = AppRunner.nextStartedActivity("the home screen");
        assertEquals("live_on_tv_view", started.getStringExtra("home_start_view_name"));
        // The forwarded intent goes to the existing home activity, which then shows live TV on
        // top.
        controller.newIntent(started);
        AppRunner.waitFor("live TV", () -> AppRunner.topFragment(home) instanceof TVMainFragment
                && onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
    }

    @Test
    public void thePlayerPlaysTheServersStreamAndGoesFullScreenAndBack() throws Exception {
        HomeActivity home = AppRunner.startHome();
        // The stream address arrives asynchronously in the key-value table, so the test waits
        // until it is not empty.
        AppRunner.waitFor("the stream address", () -> !HS18Application.getKeyValueTable().get("LIVE_VIDEO_URL").isEmpty());
        String stream = HS18Application.getKeyValueTable().get("LIVE_VIDEO_URL");
        assertEquals(AppRunner.backend().getDomain() + "live/shoptv.mp4", stream);
        List<String> onAir = onAirNow();
        shadowOf(home).clickMenuItem(R.id.menu_live_tv_icon);
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
        // The video view plays exactly the address the server supplied.
        assertEquals(stream, shadowOf((VideoView) home.findViewById(R.id.vv_tv)).getVideoPath());

        // The first click enters full screen, hiding the toolbar, the action bar and both tab rows
        // and emptying the product list.
        AppRunner.click(home.findViewById(R.id.button_tv_full_screen));
        assertEquals(View.GONE, home.findViewById(R.id.toolbar).getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.tv_parent_tabs).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.on_air_internal_tabs).getVisibility());
        assertTrue(listTitles(home, R.id.tv_onairProduct_listView).isEmpty());

        // The second click restores every hidden view and the same on-air list.
        AppRunner.click(home.findViewById(R.id.button_tv_full_screen));
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_parent_tabs).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.on_air_internal_tabs).getVisibility());
        assertEquals(onAir, listTitles(home, R.id.tv_onairProduct_listView));
    }

    @Test
    public void theWebPlayerHandsAStreamItCannotPlayToTheDevicesPlayer() throws Exception {
        HomeActivity home = AppRunner.startHome();
        String stream = AppRunner.backend().getDomain() + "live/shoptv.mp4";
        View view = home.getLayoutInflater().inflate(R.layout.tv_view, null);
        // The player is built directly on an inflated TV layout, with a null third argument.
        WebViewPlayer player = new WebViewPlayer(home, view, null);
        // prepare runs before play, as the screen does.
        player.prepare();
        player.play(stream);
        WebView web = (WebView) view.findViewById(R.id.wv_tv);
        // The web player shows its web view and hides the native video container.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_video_view_container).getVisibility());
        assertEquals(stream, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onReceivedError(web, -1, "unsupported", stream);
        assertEquals(View.GONE, web.getVisibility());
        AppRunner.click(view.findViewById(R.id.button_tv_fallback_play));
        Intent play = AppRunner.nextStartedActivity("the device player");
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(stream, play.getDataString());
        assertEquals("video/*", play.getType());

        // A stream the page offers as a download goes the same way, with its own type.
        WebViewPlayer other = new WebViewPlayer(home, view, null);
        other.prepare();
        other.play(stream);
        // When the page offers the stream as a download, the fallback uses the MIME type the
        // download reports.
        shadowOf(web).getDownloadListener().onDownloadStart(stream, "", "", "video/mp4", 0);
        AppRunner.click(view.findViewById(R.id.button_tv_fallback_play));
        assertEquals("video/mp4", AppRunner.nextStartedActivity("the device player").getType());
    }

    @Test
    public void aProductOnAirGoesToTheCartOrIsOrderedByPhone() throws Exception {
        // A new shopper starts with an empty cart, so the backend count must be exactly 1 after
        // the add.
        String shopper = ShopTestSupport.newShopper();
        AppRunner.login(shopper, ShopTestSupport.PASSWORD);
        HomeActivity home = AppRunner.startHome();
        List<String> onAir = onAirNow();
        shadowOf(home).clickMenuItem(R.id.menu_live_tv_icon);
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));

        View row = onAirRow(home, 0);
        AppRunner.click(row.findViewById(R.id.buy_notify_button_view));
        // Waits for a dialog that is showing and contains the first on-air title, which shows the
        // popup belongs to that product.
        AppRunner.waitFor("the add-to-cart popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(onAir.get(0)));
        Dialog popup = ShadowDialog.getLatestDialog();
        AppRunner.click(popup.findViewById(R.id.add_to_cart_add_button));
        // The add is checked on the backend, not only on screen.
        AppRunner.waitFor("the cart", () -> AppRunner.backend().cartItemCount(shopper) == 1);
        // The popup closes by itself once the item is in the cart.
        AppRunner.waitFor("the popup to close", () -> !popup.isShowing());

        View call = onAirRow(home, 0).findViewById(R.id.iv_tv_order_by_phone);
        assertEquals(View.VISIBLE, call.getVisibility());
        AppRunner.click(call);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The call dialog must show the support number; on failure, the message lists every
        // visible text.
        assertTrue(AppRunner.visibleTexts(dialog.getWindow().getDecorView()).toString(),
                AppRunner.visibleTexts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("1800-000-1800")));
        AppRunner.click(dialog.findViewById(R.id.positiveActionButton));
        Intent dial = AppRunner.nextStartedActivity("the dialler");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes of the number shown in the dialog are dropped in the tel: URI.
        assertEquals("tel:18000001800", dial.getDataString());
    }

    @Test
    public void theRecentlyAiredTabShowsTheProductsOfTheDayPicked() throws Exception {
        HomeActivity home = AppRunner.startHome();
        List<String> onAir = onAirNow();
        shadowOf(home).clickMenuItem(R.id.menu_live_tv_icon);
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
        ((TabLayout) home.findViewById(R.id.tv_parent_tabs)).getTabAt(0).select();
        // Day labels use the dd-MMM pattern in the default locale, as the day picker shows them.
        SimpleDateFormat label = new SimpleDateFormat("dd-MMM");
        Calendar day = Calendar.getInstance();
        // The day picker appears only after the tab change has built the past view, so the test
        // waits for it.
        AppRunner.waitFor("the day picker", () -> home.findViewById(R.id.past_thrashHold_layout) != null
                && home.findViewById(R.id.past_thrashHold_layout).isShown());
        TextView date = (TextView) home.findViewById(R.id.schdule_date);
        // The picker starts on today's label.
        assertEquals(label.format(day.getTime()), date.getText().toString());

        // Three days back is as far as the schedule goes.
        AppRunner.click(home.findViewById(R.id.past_thrashHold_layout));
        // Three days before today is the day picked below.
        day.add(Calendar.DATE, -3);
        ShopTestSupport.pickPopupItem(home, label.format(day.getTime()));
        // The day is sent as its epoch milliseconds, and the first past show of the first channel
        // gives the expected titles.
        List<String> aired = titles(schedule(String.valueOf(day.getTimeInMillis())).getAsJsonArray("channelsDayScheduleList")
                .get(0).getAsJsonObject().getAsJsonArray("pastShowSchedules").get(0).getAsJsonObject()
                .getAsJsonArray("schedule"));
        Collections.reverse(aired);
        AppRunner.waitFor("the products aired that day", () -> aired.equals(listTitles(home, R.id.tv_pastProduct_gridView)));
        // The label changes to the day picked.
        assertEquals(label.format(day.getTime()), date.getText().toString());
    }

    @Test
    public void aReminderForAComingShowNotifiesAndOpensLiveTv() throws Exception {
        // As in a new process, the notifier is made with this run's application.
        ReflectionHelpers.setStaticField(NotificationFeature.class, "sInstance", null);
        // The controller is kept so the notification's intent can be delivered to this same
        // activity at the end.
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        List<String> onAir = onAirNow();
        shadowOf(home).clickMenuItem(R.id.menu_live_tv_icon);
        AppRunner.waitFor("the products on air", () -> onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
        ListView list = (ListView) home.findViewById(R.id.tv_onairProduct_listView);
        int position = 0;
        // Skips products whose show has already started, stopping at the first show whose start
        // time is in the future.
        while (product(list, position).getTvShowProperties().getStartTime() <= System.currentTimeMillis()) {
            position++;
        }
        Product coming = product(list, position);
        // The formatted show time both labels the row and keys the reminder.
        String show = DateUtils.getFormattedTVShowTime(coming.getTvShowProperties().getStartTime(),
                coming.getTvShowProperties().getEndTime());
        View bell = onAirRow(home, position).findViewById(R.id.product_tv_reminder_image);
        assertEquals(show, ((TextView) onAirRow(home, position).findViewById(R.id.product_tv_show_time)).getText().toString());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The first tap selects the bell, shows a toast and schedules an alarm for the reminder
        // service that carries the show time.
        AppRunner.click(bell);
        assertTrue(bell.isSelected());
        assertEquals("You will be notified for the " + show + " show.", ShadowToast.getTextOfLatestToast());
        assertEquals(show, shadowOf(reminderAlarm(alarms)).getSavedIntent().getStringExtra(ReminderService.TV_SHOW_TIME_KEY));
        // The second tap clears the bell and cancels the alarm, so no reminder alarm remains.
        AppRunner.click(bell);
        assertFalse(bell.isSelected());
        assertEquals(null, reminderAlarm(alarms));
        // A third tap sets the reminder again for the delivery steps below.
        AppRunner.click(bell);

        // The show starts: the alarm runs the reminder service, which posts the notification.
        home.onBackPressed();
        // Firing the alarm's pending intent starts the reminder service, which the shadow captures
        // instead of running.
        reminderAlarm(alarms).send();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        // The captured intent is handled synchronously, so its notification exists right after
        // this call.
        Robolectric.buildIntentService(ReminderService.class, service).create().handleIntent();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(show, shadowOf(notification).getContentText().toString());
        // Once the notification is posted, the show no longer counts as having a reminder set.
        assertFalse(NotificationFeature.getInstance().getAppNotifier().isTVReminderSet(show));

        // A reminder without its show is dropped.
        Robolectric.buildIntentService(ReminderService.class, new Intent(home, ReminderService.class)).create().handleIntent();
        // A reminder intent without its show time posts no second notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Tapped, it opens live TV through the start screen.
        notification.contentIntent.send();
        // Tapping the notification starts the start screen, which then forwards to home as a push
        // does.
        Intent tap = AppRunner.nextStartedActivity("the start screen");
        AppRunner.start(StartupActivity.class, tap);
        Intent started = AppRunner.nextStartedActivity("the home screen");
        controller.newIntent(started);
        AppRunner.waitFor("live TV", () -> AppRunner.topFragment(home) instanceof TVMainFragment
                && onAir.equals(listTitles(home, R.id.tv_onairProduct_listView)));
    }

    @Test
    public void leavingLiveTvBeforeItsScheduleArrivesLeavesTheHomeFeed() {
        HomeActivity home = AppRunner.startHome();
        shadowOf(home).clickMenuItem(R.id.menu_live_tv_icon);
        // Running pending transactions puts the TV fragment on top before the assertion.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppRunner.topFragment(home) instanceof TVMainFragment);
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        // The schedule's answer comes after the screen has gone.
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(home) instanceof HomeFragment);
        // Twenty trivially satisfied waits let time pass for the late schedule reply to arrive,
        // after which the home feed must still be on top.
        for (int i = 0; i < 20; i++) {
            AppRunner.waitFor("a moment", () -> true);
        }
        assertTrue(AppRunner.topFragment(home) instanceof HomeFragment);
    }

    // ------------------------------------------------------------------ helpers

    /** The home screen as StartupActivity starts it, with its controller to pause it. */
    private static ActivityController<HomeActivity> startHome() {
        // setup() takes the activity through create, start and resume, with the same explicit
        // intent the start screen sends.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        AppRunner.waitFor("the home feed", () -> AppRunner.topFragment(controller.get()) instanceof HomeFragment);
        return controller;
    }

    /** The schedule the stand-in has for a day ("" for today), as the app asks for it. */
    private static JsonObject schedule(String date) throws Exception {
        // The query matches what the app asks for: an empty date means today, otherwise the day's
        // epoch milliseconds, with details required.
        URL url = new URL(AppRunner.backend().getDomain() + "services/livetv/schedule?date=" + date + "&isDetRequired=true");
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The titles of the products on air now on the first channel. */
    private static List<String> onAirNow() throws Exception {
        return titles(schedule("").getAsJsonArray("channelsDayScheduleList").get(0).getAsJsonObject()
                .getAsJsonArray("onAir"));
    }

    /** The alarm that starts the reminder service, or null. */
    private static PendingIntent reminderAlarm(AlarmManager alarms) {
        // Returns the first scheduled alarm whose saved intent targets the reminder service.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An intent without a component is skipped by the null check.
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && ReminderService.class.getName().equals(target.getClassName())) {
                return alarm.operation;
            }
        }
        return null;
    }

    private static Product product(ListView list, int position) {
        // The position is shifted by the header count, because the player sits at the top of the
        // list as a header.
        return (Product) list.getAdapter().getItem(position + list.getHeaderViewsCount());
    }

    /** A product row of the first channel's on-air list (the player is the list's header). */
    private static View onAirRow(HomeActivity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.tv_onairProduct_listView);
        // Selecting the row scrolls it into the window, so that a child view exists for it.
        list.setSelection(position + list.getHeaderViewsCount());
        // Measuring and laying out with the list's current size makes the children exist now,
        // without waiting for a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The child index is the adapter position minus the first visible position, so a row
        // scrolled off the top would be missing.
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue("no row " + position, row != null);
        return row;
    }

    /** The product titles of a list of shows. */
    private static List<String> titles(JsonArray shows) {
        List<String> titles = new ArrayList<>();
        for (JsonElement show : shows) {
            // Keeps each show's products in their order, show after show.
            for (JsonElement product : show.getAsJsonObject().getAsJsonArray("products")) {
                titles.add(product.getAsJsonObject().get("productTitle").getAsString());
            }
        }
        return titles;
    }

    /** The product titles a list on screen holds. */
    private static List<String> listTitles(HomeActivity home, int id) {
        List<String> titles = new ArrayList<>();
        View view = home.findViewById(id);
        // A view that is not an AdapterView, or is absent, gives an empty list.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Entries that are not products, such as the header, are skipped.
                if (adapter.getItem(i) instanceof Product) {
                    titles.add(((Product) adapter.getItem(i)).getTitle());
                }
            }
        }
        return titles;
    }
}
