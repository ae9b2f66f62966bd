/*
 * Rules of the alarm clock: which stored alarm is shown as next across the week, snoozing by a
 * drag, which radio or jingle an alarm plays, and stored alarms surviving a database upgrade.
 * Every test starts from the same state as AlarmClockJobsTest through its freshProcess, and reuses
 * its openAlarms, logIn and drag helpers. startAlarm opens the alarm screen directly with the
 * extras AlarmService's launch carries. The next-alarm test checks the shown label against
 * expected, which recomputes it from the calendar.
 */
package fr.synonia.nrj.services.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.alarm.AlarmActivity;
import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.fragments.AlarmFragment;
import fr.synonia.nrj.fragments.AlarmPageFragment;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;

import java.security.Permission;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StartDriver;

/** The alarm clock's rules: the next alarm across the week, snooze, the radio the alarm plays. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class AlarmClockRulesTest {

    @Before
    public void freshProcess() {
        // Clears stored alarms and any countdown, as the jobs tests do.
        new AlarmClockJobsTest().freshProcess();
    }

    @Test
    public void theNextAlarmIsTheNearestStoredOneWithinAWeekWhateverItsDay() throws Exception {
        MainActivity main = AlarmClockJobsTest.openAlarms();
        // The alarm fragment's child fragments hold the AlarmPageFragment that reacts to day
        // checks.
        AlarmFragment alarms = (AlarmFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        AlarmPageFragment page = null;
        for (Fragment fragment : alarms.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlarmPageFragment) page = (AlarmPageFragment) fragment;
        }
        Repo repo = new Repo(main);
        Calendar now = Calendar.getInstance();
        TextView next = main.findViewById(R.id.alarmNextTextView);
        // each day of the week alone, at noon (today's is next week's once noon is past), then a
        // minute ago today (next week's, not today's)
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY + 1; day++) {
            int hour = day <= Calendar.SATURDAY ? 12 : now.get(Calendar.HOUR_OF_DAY);
            int minute = day <= Calendar.SATURDAY ? 0 : now.get(Calendar.MINUTE) - 1;
            // At minute 0 there is no earlier minute within this hour, so the eighth pass is
            // skipped.
            if (minute < 0) continue;
            int dayOfWeek = day <= Calendar.SATURDAY ? day : now.get(Calendar.DAY_OF_WEEK);
            // Deletes every alarm so that only the one saved next can be next.
            for (Alarm alarm : repo.Alarms.getAll()) alarm.delete(repo);
            Alarm.newInstance(dayOfWeek, hour, minute, false).save(repo);
            // Tells the page that the day was checked, so it recomputes the next-alarm label.
            page.onCheckChange(dayOfWeek, true);
            StartDriver.run(100);
            assertEquals(expected(main, dayOfWeek, hour, minute), next.getText().toString());
        }
        // of several, the nearest
        Calendar inTwoDays = Calendar.getInstance();
        // Two alarms 2 and 5 days ahead. The nearer one, at 09:45, must be the one shown.
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
        Calendar inFiveDays = Calendar.getInstance();
        inFiveDays.add(Calendar.DAY_OF_YEAR, 5);
        Alarm.newInstance(inFiveDays.get(Calendar.DAY_OF_WEEK), 6, 15, false).save(repo);
        Alarm.newInstance(inTwoDays.get(Calendar.DAY_OF_WEEK), 9, 45, false).save(repo);
        page.onCheckChange(inFiveDays.get(Calendar.DAY_OF_WEEK), true);
        page.onCheckChange(inTwoDays.get(Calendar.DAY_OF_WEEK), true);
        StartDriver.run(100);
        assertEquals(expected(main, inTwoDays.get(Calendar.DAY_OF_WEEK), 9, 45), next.getText().toString());
    }

    /** The label of the first time after now on that weekday at that time. */
    private static String expected(Context context, int dayOfWeek, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        // Days ahead to that weekday: with today Tuesday (3) and a Monday (2) alarm, (2 - 3 + 7) %
        // 7 = 6.
        at.add(Calendar.DAY_OF_YEAR, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        // An alarm today whose time has passed is next week's, 7 days on.
        if (at.before(now)) at.add(Calendar.DAY_OF_YEAR, 7);
        // Compares day-of-year numbers. Across a year end, 31 December to 1 January gives 1 - 365
        // = -364, which equals 1 minus that year's day count, so it still reads as tomorrow.
        long days = at.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        String label = days == 0 ? context.getString(R.string.today) : days == 1 || days == 1 - now.getActualMaximum(Calendar.DAY_OF_YEAR)
                ? context.getString(R.string.tomorrow) : new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayOfWeek];
        // Fills the next-alarm string with the day label, hour and minute.
        return context.getString(R.string.next_alarm, label, hour, minute);
    }

    @Test
    public void dragToSnoozeBooksTheAlarmAgainAfterTheChosenIntervalAndStopsThePlayer() throws Exception {
        StartDriver.startToHome(false);
        Application app = RuntimeEnvironment.getApplication();
        // R.id.five sets snoozing to five minutes.
        SharedUtils.getInstance(app).setRepeating(R.id.five);
        AlarmActivity alarm = startAlarm(app);
        // Clears earlier service starts so the next one recorded is the drag's.
        shadowOf(app).clearStartedServices();

        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException. The exit the
        // drag triggers can then be seen without ending the test JVM, and the previous manager is
        // restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkPermission(Permission permission, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        long draggedAt = System.currentTimeMillis();
        boolean exited = false;
        try {
            // A positive dy drags the centre down, the snooze direction.
            AlarmClockJobsTest.drag(alarm, 10_000);
        } catch (SecurityException exit) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        assertTrue(alarm.isFinishing());
        // Snoozing sends the player service the stop action.
        assertEquals("action_stop", shadowOf(app).getNextStartedService().getAction());
        ShadowAlarmManager.ScheduledAlarm snooze = null;
        for (ShadowAlarmManager.ScheduledAlarm booked : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (AlarmReceiver.CUSTOM_INTENT.equals(shadowOf(booked.operation).getSavedIntent().getAction())) snooze = booked;
        }
        long inFiveMinutes = draggedAt + 5 * 60_000;
        // The snooze booking lies five minutes after the drag, within a 5-second margin.
        assertTrue(Math.abs(snooze.triggerAtTime - inFiveMinutes) < 5_000);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(snooze.triggerAtTime);
        // The booked intent carries its own trigger minute. A drag at 07:58:30 books 08:03:30 and
        // carries minute 3.
        assertEquals(at.get(Calendar.MINUTE), shadowOf(snooze.operation).getSavedIntent().getIntExtra(AlarmReceiver.TIME_MINUTE, -1));
    }

    @Test
    public void theAlarmPlaysTheChosenRadioWhenLoggedInThePremiumOneOtherwiseAndTheJingleOffline() throws Exception {
        StartDriver.startToHome(false);
        Application app = RuntimeEnvironment.getApplication();
        SharedUtils.getInstance(app).setAlarmRadioId(403);
        NRJPlayer player = NRJPlayer.getInstance();

        // logged out: the premium radio
        player.play(BaseApplication.getRadioById(402));
        startAlarm(app);
        // Logged out, the alarm plays radio 400 instead of the chosen 403.
        assertEquals(400, ((WebRadios) player.getCurrentMedia()).getRadioId());

        // logged in: the radio chosen in the settings
        AlarmClockJobsTest.logIn(app);
        startAlarm(app);
        assertEquals(403, ((WebRadios) player.getCurrentMedia()).getRadioId());

        // offline: the jingle
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        startAlarm(app);
        Intent play = shadowOf(app).getNextStartedService();
        while (!"action_play".equals(play.getAction())) play = shadowOf(app).getNextStartedService();
        MediaMetadataCompat jingle = play.getParcelableExtra("PLAY_MEDIA_METADATA");
        // The metadata source is the jingle's raw resource id as a string.
        assertEquals(String.valueOf(R.raw.jingle_push_a), jingle.getString("__SOURCE__"));
    }

    @Test
    public void anAlarmStoredBeforeAnAppUpdateOutlivesTheDatabaseUpgrade() throws Exception {
        // the database as a version 4 release left it: radios, favourites and an alarm
        Application app = RuntimeEnvironment.getApplication();
        // Rebuilds a version 4 database by hand: a Radio table through SQL, the Favorite and Alarm
        // tables through ORMLite, and one Monday 07:30 alarm.
        app.deleteDatabase("nrj.db");
        SQLiteDatabase old = app.openOrCreateDatabase("nrj.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE 'Radio' (id INTEGER PRIMARY KEY, radio_id INTEGER)");
        AndroidConnectionSource source = new AndroidConnectionSource(old);
        TableUtils.createTable(source, Favorite.class);
        TableUtils.createTable(source, Alarm.class);
        DaoManager.createDao(source, Alarm.class).create(Alarm.newInstance(Calendar.MONDAY, 7, 30, true));
        old.setVersion(4);
        old.close();

        // Opening DatabaseHelper upgrades the file to version 6, and the alarm row must still be
        // there afterwards.
        DatabaseHelper updated = new DatabaseHelper(app);
        assertEquals(1, updated.getAlarmDao().queryForAll().size());
        assertEquals(6, updated.getReadableDatabase().getVersion());
        updated.close();
    }

    /** The alarm screen as AlarmService's launch leads to it, for an alarm of now. */
    private static AlarmActivity startAlarm(Application app) throws Exception {
        // Extras for an alarm of now: ALARM set, and the weekday as ID with the current hour and
        // minute.
        Calendar now = Calendar.getInstance();
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("ALARM", true)
                .putExtra(AlarmReceiver.ID, now.get(Calendar.DAY_OF_WEEK))
                .putExtra(AlarmReceiver.TIME_HOUR, now.get(Calendar.HOUR_OF_DAY))
                .putExtra(AlarmReceiver.TIME_MINUTE, now.get(Calendar.MINUTE));
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        StartDriver.run(300);
        return alarm;
    }
}
