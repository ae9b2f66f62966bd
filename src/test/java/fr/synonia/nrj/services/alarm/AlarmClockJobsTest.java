/*
 * Robolectric tests of the alarm clock and sleep timer: adding alarms through AlarmAddActivity,
 * choosing the alarm radio on the wall and a repeat interval in AlarmSettingsActivity, the firing
 * path from AlarmManager through the receiver, AlarmService and the splash screen to
 * AlarmActivity, and the sleep timer stopping the player. freshProcess runs before each test,
 * deleting stored alarms and cancelling the countdown. The static helpers openAlarms, logIn, ring
 * and drag reproduce the system's and the user's steps, and AlarmClockRulesTest reuses several of
 * them.
 */
package fr.synonia.nrj.services.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;
import fr.synonia.nrj.activities.WallActivity;
import fr.synonia.nrj.activities.alarm.AlarmActivity;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.activities.alarm.AlarmSettingsActivity;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.StartDriver;

/** The alarm clock's and the sleep timer's jobs, from the screens and the system's broadcast. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class AlarmClockJobsTest {

    @Test
    public void anAlarmAddedForMondayAndWednesdayIsStoredShownAndBooked() throws Exception {
        MainActivity main = openAlarms();
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add action starts AlarmAddActivity for a result. That intent is both the screen's
        // input and the request key for receiveResult.
        Intent add = shadowOf(main).getNextStartedActivity();
        AlarmAddActivity adding = Robolectric.buildActivity(AlarmAddActivity.class, add).setup().get();
        adding.findViewById(R.id.mondayCheckbox).performClick();
        adding.findViewById(R.id.wednesdayCheckbox).performClick();
        // Tapping the time label opens a TimePickerDialog. It is set to 07:30 and confirmed.
        adding.findViewById(R.id.addAlarmTextView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Validating finishes the screen with a result for the main activity.
        shadowOf(adding).clickMenuItem(R.id.action_validate);
        assertTrue(adding.isFinishing());
        // the result goes through the system, parcelled
        Parcel parcel = Parcel.obtain();
        // Writing the result intent to a Parcel and reading it back makes its extras survive
        // parcelling, as they must when the system carries them.
        shadowOf(adding).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(main).receiveResult(add, shadowOf(adding).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        StartDriver.run(300);

        List<Alarm> stored = new Repo(main).Alarms.getAll();
        // One stored alarm per checked day, so Monday and Wednesday give two.
        assertEquals(2, stored.size());
        assertEquals("07:30", ((TextView) adding.findViewById(R.id.addAlarmTextView)).getText().toString());
        CheckBox monday = main.findViewById(R.id.mondayCheckbox);
        // The main screen's Monday box must be both shown and checked after the result arrives.
        assertTrue(monday.isShown() && monday.isChecked());
        assertTrue(main.findViewById(R.id.alarmNextTextView).isShown());
        int booked = 0;
        // Counts only bookings whose PendingIntent has AlarmReceiver's action, so other scheduled
        // alarms do not change the count of one per day.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (AlarmReceiver.CUSTOM_INTENT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) booked++;
        }
        assertEquals(2, booked);
        // the first alarm opens the alarm settings
        assertEquals(AlarmSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRadioPickedOnTheWallAndTheRepeatIntervalAreStored() throws Exception {
        MainActivity main = openAlarms();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The radio button starts WallActivity for a result.
        settings.findViewById(R.id.settingsRadioButton).performClick();
        Intent wallIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallActivity.class.getName(), wallIntent.getComponent().getClassName());
        // Marks the questionnaire as validated before the wall opens, so it is not asked on the
        // wall.
        SharedUtils.getInstance(settings).validateForm(true);
        WallActivity wall = Robolectric.buildActivity(WallActivity.class, wallIntent).setup().get();
        StartDriver.run(300);
        GridView grid = wall.findViewById(R.id.gridview_wall);
        int position = 0;
        while (((WebRadios) grid.getAdapter().getItem(position)).getRadioId() != 402) position++;
        // Clicking the radio finishes the wall with a result. The result is handed back to the
        // settings screen with the wall's intent as the request.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(wall.isFinishing());
        shadowOf(settings).receiveResult(wallIntent, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());

        settings.findViewById(R.id.settingsRepeatingButton).performClick();
        // The popup's list is either inside its content view under android.R.id.list or is the
        // content view itself.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        items = items != null ? items : (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 3 of the repeat list is the ten-minute choice, stored as R.id.ten.
        items.performItemClick(null, 3, 3);

        SharedUtils prefs = SharedUtils.getInstance(settings);
        assertEquals(402, prefs.getAlarmRadioId());
        assertEquals("Nostalgie Slows", ((TextView) settings.findViewById(R.id.settingAlarmRadioName)).getText().toString());
        assertEquals(R.id.ten, prefs.getAlarmRepeating());
        assertEquals(settings.getString(R.string.repeating_ten), ((TextView) settings.findViewById(R.id.settingAlarmRepeatingLabel)).getText().toString());
    }

    @Test
    public void theAlarmRingsWithTheChosenRadioAndDragToCloseOpensTheMainScreen() throws Exception {
        StartDriver.startToHome(false);
        Application app = RuntimeEnvironment.getApplication();
        // With a user stored, the alarm plays the radio chosen in the settings rather than the
        // premium one.
        logIn(app);
        SharedUtils.getInstance(app).setAlarmRadioId(403);
        // an alarm of this minute, as when it rings
        Calendar now = Calendar.getInstance();
        // An enabled alarm for this very weekday, hour and minute, so ring can fire it at once.
        Alarm.newInstance(now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).save(new Repo(app));
        AlarmReceiver.setAlarms(app);

        AlarmActivity alarm = ring(app);
        assertEquals(403, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
        // next week's alarm is booked
        for (ShadowAlarmManager.ScheduledAlarm booked : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (AlarmReceiver.CUSTOM_INTENT.equals(shadowOf(booked.operation).getSavedIntent().getAction())) {
                assertTrue(booked.triggerAtTime > System.currentTimeMillis() + Duration.ofDays(6).toMillis());
            }
        }

        // Dragging the centre 10,000 px up dismisses the alarm and opens the main screen.
        drag(alarm, -10_000);
        assertTrue(alarm.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSleepTimerCountsDownAndStopsThePlayer() throws Exception {
        MainActivity main = openAlarms();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        StartDriver.run(300);
        main.findViewById(R.id.clickableView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 0 hours and 1 minute, so the countdown ends after 60 seconds.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(NRJPlayer.getInstance().isCountDownRunning());

        // Idles the main looper 61 seconds in all, past the one-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        StartDriver.startServices(main.getApplication());
        StartDriver.run(300);
        // The finished countdown is no longer running and the player is stopped.
        assertTrue(!NRJPlayer.getInstance().isCountDownRunning());
        assertEquals(android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED, NRJPlayer.getInstance().getPlayingState());
    }

    // --- the system's and the user's parts

    /** What a new process of the app starts with: no alarm, no sleep timer. */
    @Before
    public void freshProcess() {
        // Cancels any countdown left running by a previous test in the shared player, then deletes
        // every stored alarm.
        NRJPlayer.getInstance().cancelCountDownTimer();
        Repo repo = new Repo(RuntimeEnvironment.getApplication());
        for (Alarm alarm : repo.Alarms.getAll()) alarm.delete(repo);
    }

    static MainActivity openAlarms() throws Exception {
        // Starts at home, switches to the alarm fragment and lets it lay out.
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        main.goToAlarmFragment();
        StartDriver.run(300);
        return main;
    }

    static void logIn(Context context) {
        // Stores a user JSON under "user" in the "authSettings" preferences, enough for the alarm
        // to count as logged in.
        context.getSharedPreferences("authSettings", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":1,\"api_token\":\"token\"}").commit();
    }

    /** The system fires the next booked alarm: the broadcast, AlarmService's job, the alarm screen. */
    static AlarmActivity ring(Application app) throws Exception {
        // Keeps the last booking with AlarmReceiver's action, the intent the system would
        // broadcast.
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm booked : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (AlarmReceiver.CUSTOM_INTENT.equals(shadowOf(booked.operation).getSavedIntent().getAction())) fired = shadowOf(booked.operation).getSavedIntent();
        }
        // Resolves the receiver declared for that broadcast, instantiates it by reflection and
        // calls onReceive directly, as the system would.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, fired);
        // the job scheduler runs a job only in a service bound with BIND_JOB_SERVICE
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(new ComponentName(app, AlarmService.class), 0).permission);
        // Runs AlarmService's work on the fired intent. It is expected to start SplashActivity
        // flagged ALARM.
        Robolectric.buildService(AlarmService.class).create().get().onHandleWork(fired);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("ALARM", false));
        // the splash screen's openHome hands the alarm's extras on to the alarm screen
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtras(splash)).setup().get();
        StartDriver.run(500);
        StartDriver.startServices(app);
        return alarm;
    }

    /** Drags the alarm's centre by dy and lets go: the events its touch listener is given. */
    static void drag(AlarmActivity alarm, float dy) {
        // Lets the alarm screen's pending work run for 100 ms before the touch listener is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View center = alarm.findViewById(R.id.centerLayout);
        float y = center.getY();
        View.OnTouchListener finger = shadowOf(center).getOnTouchListener();
        // DOWN, MOVE by dy and UP at x 10 and times 0, 10 and 20 ms. A negative dy drags up and a
        // positive one drags down.
        finger.onTouch(center, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        finger.onTouch(center, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        finger.onTouch(center, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
