/*
 * Drives the video screens and the live event through the whole app: the videos list with its
 * header video and grid, the live screen with its reminder switch, and the alarms behind the
 * reminder and the live refreshes. The app is started with StartDriver, screens are reached by
 * clicking the drawer, and time is moved on the main looper so that players, ad breaks and alarms
 * run. Ad breaks are ended by talking to the ad WebView's JavaScript bridge as its page would, and
 * each break is checked to be for the expected zone. The static helpers at the end are shared with
 * the other video tests, which import them.
 */
package fr.synonia.nrj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.valbedex.arnage.webview.WebViewBridge;

import fr.synonia.auth.ui.api.NRJAuthActivity;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.NRJVideoActivity;
import fr.synonia.nrj.models.Dmp;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.LiveStartedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.AlarmLiveUtils;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;
import fr.zenrevan.videoplayerwithsticky.VideoPlayerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StartDriver;

/** Videos and the live event: the videos screen, the live screen, the live reminder and refreshes. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * One hour in milliseconds, used to place the live dates around now.
     */
    static final long HOUR = 3_600_000L;

    @Test
    public void theVideosPlayInlineBetweenTheirAdBreaksAndAGridItemFullScreen() throws Exception {
        // Reaches the home screen, then stops the radio so that the header video can start inline.
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        NRJPlayer.getInstance().stop();
        StartDriver.startServices(main.getApplication());
        StartDriver.run(500);
        // Services must run before the video list loads, so the screen is opened after them.
        openDrawerItem(main, VideoFragment.class);
        StartDriver.run(1500);
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // the first video of the list heads the screen, the others fill the grid
        assertEquals("Claire Fontaine en live", ((TextView) root.findViewById(R.id.videoContent)).getText().toString());
        RecyclerView grid = root.findViewById(R.id.videoRecyclerView);
        // The grid holds the videos after the first, which heads the screen.
        assertEquals(3, grid.getAdapter().getItemCount());
        // logged out, the header's play button asks for the login
        root.findViewById(R.id.playicon).performClick();
        // Logged out, the play button starts the login activity instead of the player.
        assertEquals(NRJAuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The login is written straight into the preferences; leaving the screen and opening it
        // again rebuilds it with the user.
        logIn();
        openDrawerItem(main, HomeFragment.class);
        openDrawerItem(main, VideoFragment.class);
        StartDriver.run(1500);
        root = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // logged in, the radio stopped: the header video starts inline, its pre-roll first
        View ads = root.findViewById(R.id.videoAdsLayout);
        // The pre-roll for zone 1001 must be on show, with the player paused, before the content
        // starts.
        adBreakEnds(ads, "1001");
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(VideoPlayerManager.Companion.getInstance().getExoPlayer().getPlayWhenReady());
        assertTrue(VideoPlayerManager.Companion.getInstance().getCurrentMedia().getUrl().contains("/media/video/501.mp4"));
        // Runs the three-minute video to its end, which should bring the post-roll for zone 1002.
        toTheEnd();
        adBreakEnds(ads, "1002");
        // After the post-roll the header shows its thumbnail and play icon again.
        assertEquals(View.VISIBLE, root.findViewById(R.id.videoThumbnail).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.playicon).getVisibility());

        // a grid item opens the full-screen player (request 787)
        grid = root.findViewById(R.id.videoRecyclerView);
        // Measured and laid out at a fixed size so the RecyclerView binds view holders; without a
        // layout, findViewHolderForAdapterPosition would have no item view to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NRJVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent is replayed by hand in a new activity, since Robolectric only records
        // it.
        NRJVideoActivity video = Robolectric.buildActivity(NRJVideoActivity.class, started.intent).setup().get();
        StartDriver.run(500);
        assertTrue(VideoPlayerManager.Companion.getInstance().getCurrentMedia().getUrl().contains("/media/video/502.mp4"));
        View fullScreenAds = video.findViewById(R.id.videoAdsLayout);
        adBreakEnds(fullScreenAds, "1001");
        toTheEnd();
        // The full-screen player runs the same order: pre-roll 1001, the video, then post-roll
        // 1002.
        adBreakEnds(fullScreenAds, "1002");
        // played to its end: the screen closes, telling where it stopped and that it finished
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        Intent result = shadowOf(video).getResultIntent();
        assertTrue(result.getBooleanExtra(NRJVideoActivity.EXTRA_VIDEO_HAS_FINISHED, false));
        // The media lasts 180,000 ms, so a position past 170,000 ms shows the video was played
        // nearly to its end.
        assertTrue(result.getLongExtra(NRJVideoActivity.EXTRA_POSITION, 0) > 170_000);
    }

    @Test
    public void theLiveScreenOffersTheReminderBeforeTheStartThenPlaysTheLive() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        // Starts unsubscribed, so the switch click below is what subscribes, and exact alarms are
        // allowed so the reminder can be scheduled.
        SharedUtils.getInstance(main).subscribeLiveNotification(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The promo began two hours ago and the live starts in three hours, so the screen is in
        // its before-the-start state: reminder shown, play hidden.
        LiveVideo live = live(-2 * HOUR, 3 * HOUR, 5 * HOUR);
        BaseApplication.Companion.setLiveVideo(live);
        openDrawerItem(main, LiveFragment.class);
        LiveFragment screen = (LiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(live.promoText, screen.liveClaim.getText().toString());
        assertEquals(View.VISIBLE, screen.liveReminderLayout.getVisibility());
        assertEquals(View.GONE, screen.livePlay.getVisibility());
        screen.liveSwitch.performClick();
        assertTrue(SharedUtils.getInstance(main).hasSubscribedLiveNotification());
        // The reminder alarm is the one whose intent carries the "notification" extra, set to go
        // off at the live's start.
        ShadowAlarmManager.ScheduledAlarm reminder = alarmWith("notification");
        // The start date is parsed back with the same format that wrote it, so the trigger time
        // matches to the format's precision.
        assertEquals(DateUtils.liveDateFormat.parse(live.startDateString).getTime(), reminder.getTriggerAtMs());
        // the reminder rings: it is spent, and the screen shows the switch off
        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(reminder);
        StartDriver.run(200);
        assertFalse(screen.liveSwitch.isChecked());

        // the live has started: the refresh shows its claim and the play button
        BaseApplication.Companion.setLiveVideo(live(-4 * HOUR, -HOUR, 2 * HOUR));
        BaseApplication.Companion.getEventBus().post(new LiveRefreshEvent());
        StartDriver.run(300);
        assertEquals("Le concert des légendes, en direct", screen.liveClaim.getText().toString());
        assertEquals(View.GONE, screen.liveReminderLayout.getVisibility());
        screen.livePlay.performClick();
        // Play starts the video activity for a result, marked as live.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra(NRJVideoActivity.EXTRA_IS_LIVE, false));
        // Services are started only now, and the radio must still not play, since the live video
        // is about to take over.
        StartDriver.startServices(main.getApplication());
        StartDriver.run(500);
        assertFalse(NRJPlayer.getInstance().isPlaying());
        NRJVideoActivity video = Robolectric.buildActivity(NRJVideoActivity.class, intent).setup().get();
        StartDriver.run(500);
        // The player loads the live's URL and plays it at once, with no ad break checked first.
        assertTrue(VideoPlayerManager.Companion.getInstance().getCurrentMedia().getUrl().contains("/media/video/live.mp4"));
        assertTrue(VideoPlayerManager.Companion.getInstance().getExoPlayer().getPlayWhenReady());
    }

    @Test
    public void theReminderNotifiesTheStartAndTheRefreshAlarmsPostRefreshes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Heard heard = new Heard();
        BaseApplication.Companion.getEventBus().register(heard);
        // A live whose promo, start and end are one, two and three hours away, so every alarm lies
        // in the future.
        LiveVideo live = live(HOUR, 2 * HOUR, 3 * HOUR);
        BaseApplication.Companion.setLiveVideo(live);
        SharedUtils.getInstance(app).subscribeLiveNotification(true);
        // Scheduling the reminder also schedules the refresh alarms, which is what the count below
        // checks.
        AlarmLiveUtils.INSTANCE.scheduleReminder(DateUtils.liveDateFormat.parse(live.startDateString),
                Robolectric.buildActivity(Activity.class).setup().get());
        // the three refresh alarms at the live's dates and the reminder, each its own
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Three refresh alarms, at the promo start, the start and the end, plus the reminder, each
        // scheduled apart.
        assertEquals(4, scheduled.size());

        // The reminder shows notification 1 with the live's name and promo text, clears the
        // subscription and posts one LiveStartedEvent.
        shadowOf(alarms).fireAlarm(alarmWith("notification"));
        StartDriver.run(200);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(live.name, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(live.promoText, shown.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(SharedUtils.getInstance(app).hasSubscribedLiveNotification());
        assertEquals(1, heard.started);

        // A copy is walked, since firing alarms can change the shadow's list while it is being
        // read.
        for (ShadowAlarmManager.ScheduledAlarm refresh : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            shadowOf(alarms).fireAlarm(refresh);
        }
        StartDriver.run(200);
        // The three refresh alarms each post one LiveRefreshEvent.
        assertEquals(3, heard.refreshes);
        BaseApplication.Companion.getEventBus().unregister(heard);
    }

    /**
     * Counts the live events posted on the bus while registered; it must be unregistered
     * afterwards so later tests do not add to it.
     */
    public static class Heard {
        int refreshes;
        int started;

        @Subscribe public void on(LiveRefreshEvent event) { refreshes++; }

        @Subscribe public void on(LiveStartedEvent event) { started++; }
    }

    /** The stand-in's live event with its dates this far from now. */
    static LiveVideo live(long promoStart, long start, long end) {
        LiveVideo live = new LiveVideo();
        live.radioId = 400;
        live.name = "Nostalgie Live";
        live.claim = "Le concert des légendes, en direct";
        live.promoText = "Ce soir : le concert des légendes en direct !";
        live.urlString = "http://127.0.0.1:8947/media/video/live.mp4";
        live.backgroundColorString = "D4145A";
        live.foregroundColorString = "FFFFFF";
        live.dmp = new Dmp("nostalgie", "live");
        long now = System.currentTimeMillis();
        live.promoStartDateString = DateUtils.liveDateFormat.format(new Date(now + promoStart));
        live.startDateString = DateUtils.liveDateFormat.format(new Date(now + start));
        live.endDateString = DateUtils.liveDateFormat.format(new Date(now + end));
        return live;
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this extra, and fails the test if
     * none has it.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmWith(String extra) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra(extra)) return alarm;
        }
        throw new AssertionError("no alarm with " + extra);
    }

    /** A user with an account of the app's site, logged in. */
    static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("authSettings", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":7,\"email\":\"jeanne@example.com\",\"api_token\":\"t7\"}").commit();
    }

    /**
     * The ad break on show in this ad layout (the player paused under it) is for this zone; the ad
     * page (arnage.js) plays it: ready, then the ad stopped.
     */
    static void adBreakEnds(View ads, String zone) throws Exception {
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(VideoPlayerManager.Companion.getInstance().getExoPlayer().getPlayWhenReady());
        WebView page = find(ads, WebView.class);
        WebViewBridge bridge = (WebViewBridge) shadowOf(page).getJavascriptInterface("NativeInterface");
        bridge.exec("State", "init", "", "[]");
        StartDriver.run(100);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("zoneId\":\"" + zone + "\""));
        bridge.exec("Ad", "AdStopped", "", "[]");
        StartDriver.run(500);
    }

    /** The clock past the end of the playing video (three minutes long, StartDriver's media info). */
    static void toTheEnd() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        StartDriver.run(300);
    }

    /**
     * Walks the views depth first in child order and returns the first one of this type, or null
     * if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks each drawer item in turn, idling the main looper so the fragment change is done,
     * until the container holds the wanted screen; screens passed on the way are really opened,
     * and the test fails if no item opens it.
     */
    static void openDrawerItem(MainActivity main, Class<?> screen) {
        ListView menu = main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))) return;
        }
        throw new AssertionError("no drawer item opens " + screen.getSimpleName());
    }
}
