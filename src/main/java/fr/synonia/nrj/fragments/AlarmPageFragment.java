/*
 * Runs the alarm screen: a clock showing the current time, a week view of per-day alarms, and a
 * checkbox that names the next alarm due within a week and can switch it on or off. Alarms live in
 * Repo, one per Calendar day-of-week key (1..7). Every change path follows the same order: cancel
 * all scheduled alarms with AlarmReceiver, write to the repo, schedule again from the stored
 * alarms, then recompute the next alarm. The week view reports taps and long presses back through
 * WeekViewListener, and edits made in AlarmAddActivity come back through onActivityResult. The
 * repo is created in onCreate and the controller in onCreateView, so both must exist before
 * onResume or any result arrives.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.activities.alarm.AlarmSettingsActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.ui.controllers.AlarmWeekViewController;
import fr.synonia.nrj.utils.SharedUtils;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPageFragment extends AbstractFragment implements AlarmWeekViewController.WeekViewListener, View.OnClickListener {
    /**
     * Built in onCreate and used for every alarm lookup and write; it is null before onCreate
     * runs.
     */
    private Repo repo;

    public static AlarmPageFragment newInstance() {
        return new AlarmPageFragment();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, which is
     * where clockTicker runs.
     */
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 800 ms, so the HH:mm text changes less than a second after the minute
     * turns. It runs from onCreateView until onDestroyView removes it.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            alarmNowTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            handler.postDelayed(this, 800);
        }
    };

    /**
     * Built in onCreateView; onResume, onActivityResult and the checkbox listener all call it, so
     * they need the view to exist.
     */
    private AlarmWeekViewController weekViewController;

    @BindView(R.id.alarmWeekView)
    View weekView;

    @BindView(R.id.alarmNowTextView)
    TextView alarmNowTextView;

    /**
     * A checkbox despite its name: its text shows the next alarm and its check state switches that
     * alarm on or off.
     */
    @BindView(R.id.alarmNextTextView)
    AppCompatCheckBox alarmNextTextView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        repo = new Repo(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the host or other fragments already added, so only the
        // alarm menu shows.
        menu.clear();
        inflater.inflate(R.menu.alarm, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
                // The result is handled in onActivityResult together with the update request code.
                startActivityForResult(intent, AlarmAddActivity.REQUEST_ADD_ALARM_CODE);
                return true;
            case R.id.action_settings:
                Intent intentSettings = new Intent(getActivity(), AlarmSettingsActivity.class);
                // Opened without a result, because the settings screen saves its own values.
                startActivity(intentSettings);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // weekView is read right after super.onCreateView, so that call must already have filled
        // the bound fields.
        weekViewController = new AlarmWeekViewController(getActivity(), weekView);
        // In this mode a tap on a day reports through onCheckChange instead of opening an editor.
        weekViewController.setEditMode(AlarmWeekViewController.EDIT_MODE.ACTIVATE_DEACTIVACTE);

        weekViewController.setListener(this);

        // Posting rather than calling run() directly means the first tick happens on the next turn
        // of the looper.
        handler.post(clockTicker);


        alarmNowTextView.setOnClickListener(this);
        return view;
    }

    /**
     * Scans each day key, puts each stored alarm on its weekday in the current week, moves it one
     * week ahead if it is already past, and keeps the earliest one strictly after now and before
     * now plus one week. For example, on Thursday at 10:00 a Thursday alarm at 07:00 becomes next
     * Thursday 07:00, and a Friday alarm at 08:00 becomes tomorrow 08:00 and wins because it is
     * earlier.
     */
    private void updateNextAlarm() {
        //Get current day and get all the days of the week starting at day number of today
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        int currentDayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        // The bound is inclusive, so the loop runs 8 times and queries today's key twice. Keys are
        // Calendar days, in 1..7. Starting on Thursday (5), the keys are 5,6,7,1,2,3,4,5.
        int maxDayOfWeek = currentDayOfWeek + 7;

        // Search limit: one week from now
        Calendar nextAlarmDate = Calendar.getInstance();
        // Starts as the cap; each accepted candidate lowers it, so later days must beat the best
        // time found so far.
        nextAlarmDate.add(Calendar.WEEK_OF_YEAR, 1);
        Alarm nextAlarm = null;
        for (int dayOfWeek = currentDayOfWeek; dayOfWeek <= maxDayOfWeek; dayOfWeek++) {

            // Maps the running counter back to 1..7; for example, counter 9 gives 8 % 7 + 1 = 2.
            Alarm alarm = repo.Alarms.getByDayOfWeek((dayOfWeek - 1) % 7 + 1);
            if (alarm != null) {
                // The clone keeps currentDate unchanged for the checks and the label, and it
                // carries over the current seconds and milliseconds.
                Calendar alarmDate = (Calendar) currentDate.clone();
                alarmDate.set(Calendar.DAY_OF_WEEK, alarm.getDayOfWeek());
                alarmDate.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                alarmDate.set(Calendar.MINUTE, alarm.getMinute());
                // Get to the next week if date is before current date
                if(alarmDate.before(currentDate)) {
                    alarmDate.add(Calendar.WEEK_OF_YEAR, 1);
                }
                // Find the closest alarm according to date
                if(alarmDate.after(currentDate) && alarmDate.before(nextAlarmDate)) {
                    nextAlarmDate = alarmDate;
                    nextAlarm = alarm;
                }
            }
        }
        // Final copies so the posted lambda can capture them.
        final Alarm currentNextAlarm = nextAlarm;
        final Calendar currentNextAlarmDate = nextAlarmDate;
        if(currentNextAlarm == null) {
            alarmNextTextView.setVisibility(View.GONE);
        } else {
            // The lambda runs later on the checkbox's queue, so it first checks that the fragment
            // is still attached before it touches resources.
            alarmNextTextView.post(() -> {
                if(getActivity() == null || isDetached()){
                    return;
                }
                alarmNextTextView.setVisibility(View.VISIBLE);
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                Calendar tomorrow = (Calendar) currentDate.clone();
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                // The label is "today" when DAY_OF_YEAR matches, "tomorrow" when the weekday
                // matches tomorrow's, and otherwise the localized weekday name. getWeekdays() is
                // indexed by the Calendar constants 1..7. For example, on Thursday a Friday alarm
                // reads as tomorrow, and next Thursday's alarm reads as the weekday name.
                String text = getString(R.string.next_alarm,
                        currentNextAlarmDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) ? getString(R.string.today) :
                                (currentNextAlarmDate.get(Calendar.DAY_OF_WEEK) == tomorrow.get(Calendar.DAY_OF_WEEK) ? getString(R.string.tomorrow) : dfs.getWeekdays()[currentNextAlarmDate.get(Calendar.DAY_OF_WEEK)]),
                        currentNextAlarmDate.get(Calendar.HOUR_OF_DAY),
                        currentNextAlarmDate.get(Calendar.MINUTE));
                alarmNextTextView.setText(text);
                // Inactive alarms are dimmed to 30% opacity.
                alarmNextTextView.setAlpha(currentNextAlarm.isActivated() ? 1 : 0.3f);
                alarmNextTextView.setChecked(currentNextAlarm.isActivated());
                // The listener ignores isChecked and flips the captured alarm's stored flag.
                // onCheckChange then reschedules and calls updateNextAlarm again, which rebinds
                // this view.
                alarmNextTextView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onCheckChange(currentNextAlarm.getDayOfWeek(), !currentNextAlarm.isActivated());
                    weekViewController.setAlarms(repo.Alarms.getAll());
                });
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view fields are bound, because updateNextAlarm writes to
        // alarmNextTextView.
        updateNextAlarm();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker so it no longer writes to the released clock view.
        handler.removeCallbacks(clockTicker);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and data is then expected to be non-null and to carry the
        // alarm map.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode){
                case AlarmAddActivity.REQUEST_ADD_ALARM_CODE:
                case AlarmAddActivity.REQUEST_UPDATE_ALARM_CODE:

                    // Only the map's values are used. An activated alarm is saved and an inactive
                    // one is deleted, so switching a day off in the editor removes its row.
                    HashMap<Integer, Alarm> alarmHashMap= (HashMap<Integer, Alarm>)data.getSerializableExtra(AlarmAddActivity.REQUEST_ALARM_DATA);

                    // Cancel all current alarms
                    AlarmReceiver.cancelAlarms(getActivity());
                    // A failed save or delete is swallowed, so the remaining alarms are still
                    // processed and then scheduled.
                    for (Map.Entry<Integer, Alarm> alarm : alarmHashMap.entrySet() ){
                        Alarm value = alarm.getValue();
                        try {
                            if(value.isActivated()) {
                                value.save(repo);
                            } else {
                                value.delete(repo);
                            }
                        } catch (SQLException ignored){}
                    }

                    // Set alarms
                    AlarmReceiver.setAlarms(getActivity());
                    // Puts the controller back into toggle mode after the edit.
                    weekViewController.setEditMode(AlarmWeekViewController.EDIT_MODE.ACTIVATE_DEACTIVACTE);
                    weekViewController.setAlarms(repo.Alarms.getAll());
                    // Calculate next alarm
                    updateNextAlarm();
                    // The flag is cleared before settings opens, so settings opens only after the
                    // first saved alarm.
                    if(SharedUtils.getInstance(getActivity()).isFirstAlarm()){
                        SharedUtils.getInstance(getActivity()).setFirstAlarm(false);
                        startActivity(new Intent(getActivity(), AlarmSettingsActivity.class));
                    }
                    break;
            }
        }
    }


    /**
     * Same order as the result path: cancel everything, store the new flag, schedule from the
     * repo, then recompute the next alarm.
     */
    @Override
    public void onCheckChange(int dayOfWeek, boolean isChecked) {
        // Cancel all current alarms
        AlarmReceiver.cancelAlarms(getActivity());
        Alarm alarm = repo.Alarms.getByDayOfWeek(dayOfWeek);
        if(alarm != null) {
            alarm.setActivated(isChecked);
            try {
                alarm.save(repo);
            } catch (SQLException e) {
                // The toggle was not stored, so show the stored state again.
                weekViewController.setAlarms(repo.Alarms.getAll());
            }

            // Set alarms
            AlarmReceiver.setAlarms(getActivity());
            // Calculate next alarm
            updateNextAlarm();
        }
    }

    /**
     * Opens the editor with the stored alarm for the day, or with a new activated alarm at the
     * current hour and minute when none exists. The result comes back under the update request
     * code.
     */
    @Override
    public void onLongClickListener(int dayOfWeek) {
        Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
        Alarm alarm = repo.Alarms.getByDayOfWeek(dayOfWeek);
        if (alarm == null) {
            Calendar clone = Calendar.getInstance();
            clone.setTime(new Date());
            alarm = Alarm.newInstance(dayOfWeek, clone.get(Calendar.HOUR_OF_DAY), clone.get(Calendar.MINUTE), true);
        }
        intent.putExtra(AlarmAddActivity.EXTRA_ALARM, alarm);
        startActivityForResult(intent, AlarmAddActivity.REQUEST_UPDATE_ALARM_CODE);
    }

    /**
     * Reports the page as alarm-on when at least one stored alarm is activated, and as alarm-off
     * otherwise, including when there are no alarms. It then refreshes the week view from the same
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean alarmOn = false;
        List<Alarm> alarms = repo.Alarms.getAll();
        for(Alarm alarm : alarms) {
            if(alarm.isActivated()) {
                alarmOn = true;
                break;
            }
        }
        Tag.create()
                .setLevel2(R.integer.NRJLevelAlarm)
                .setPage(alarmOn ? R.string.NRJPageAlarmOn : R.string.NRJPageAlarmOff)
                .send();
        weekViewController.setAlarms(alarms);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarmNowTextView:
                // A tap on the clock opens the editor with no alarm extra, under the update
                // request code.
                startActivityForResult(new Intent(getActivity(), AlarmAddActivity.class), AlarmAddActivity.REQUEST_UPDATE_ALARM_CODE);
                break;
        }
    }
}
