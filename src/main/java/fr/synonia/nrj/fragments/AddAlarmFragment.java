/*
 * Lets the user pick a time and the weekdays for an alarm, then returns the resulting alarms to
 * the hosting activity. The week view reports each day toggle into dayActivations, and the time
 * picker fills hour and minute; setAlarm can pre-fill both from an existing alarm. On validate the
 * map becomes one Alarm per toggled day, reusing each day's stored alarm from the Repo when there
 * is one. The map of alarms is then returned through the activity result before the activity
 * finishes. The Up button instead finishes with RESULT_CANCELED.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.ui.controllers.AlarmWeekViewController;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddAlarmFragment extends AbstractFragment implements AlarmWeekViewController.WeekViewListener, TimePickerDialog.OnTimeSetListener {

    /**
     * DB Repo
     */
    private Repo repo;

    /**
     * Maps day of week to its activation flag. It holds every day the user toggled, including days
     * switched off, which validate still turns into alarms saved as deactivated.
     */
    private HashMap<Integer, Boolean> dayActivations = new HashMap<>();

    /**
     * The chosen time stays 0:00 until onTimeSet or setAlarm runs; validate writes these values
     * into every alarm it builds.
     */
    private int hour = 0;
    private int minute = 0;

    // UI
    @BindView(R.id.alarmWeekView)
    View weekView;

    @BindView(R.id.addAlarmTextView)
    TextView addAlarmTextView;

    private AlarmWeekViewController weekViewController;

    // Constructor
    public static AddAlarmFragment newInstance() {
        return new AddAlarmFragment();
    }

    /**
     * lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Repo is created here, so setAlarm relies on onCreate having already run.
        repo = new Repo(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Tag.create().setLevel2(R.integer.NRJLevelAlarm).setPage(R.string.NRJPageAlarmNew).send();

        // Day of week
        weekViewController = new AlarmWeekViewController(getActivity(), weekView);
        weekViewController.setEditMode(AlarmWeekViewController.EDIT_MODE.FULL);

        // Data
        weekViewController.setAlarms(repo.Alarms.getAll());
        weekViewController.setListener(this);

        addAlarmTextView.setOnClickListener(v -> {
            // The dialog is built at 00:00 in 24-hour mode and then moved to the current time, so
            // it opens on now. Show errors are swallowed, leaving the screen unchanged if the
            // dialog cannot appear.
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, this, 0, 0, true);

            Calendar calendar = Calendar.getInstance();
            timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            try {
                timePicker.show();
            } catch (Exception ignore) {
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED, i);
            getActivity().finish();
            return true;
        } else if (item.getItemId() == R.id.action_validate) {
            validate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLongClickListener(int menuItemId) {

    }

    /**
     * Time picker
     *
     * @param view
     * @param hourOfDay
     * @param minute
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;

        // Zero-padded in the default locale, e.g. 7 and 5 display as 07:05.
        addAlarmTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_alarm;
    }

    public static String getTitle() {
        return BaseApplication.Companion.getContext().getResources().getString(R.string.add_alarm_title);
    }

    @Override
    public void onCheckChange(int dayOfWeek, boolean isChecked) {
        dayActivations.put(dayOfWeek, isChecked);
    }

    /**
     * Must run after onCreateView, since it uses weekViewController and addAlarmTextView. Every
     * stored alarm at the same hour and minute is merged with the given one, so the other days
     * sharing that time are marked in dayActivations and handed to the week view for update. The
     * given alarm's own flag is written last and wins over a stored entry for the same day.
     */
    public void setAlarm(Alarm alarm) {
        hour = alarm.getHour();
        minute = alarm.getMinute();
        List<Alarm> alarms = repo.Alarms.getByHourAndMinutes(hour, minute);
        alarms.add(alarm);

        for (Alarm _alarm : alarms) {
            dayActivations.put(_alarm.getDayOfWeek(), _alarm.isActivated());
        }

        dayActivations.put(alarm.getDayOfWeek(), alarm.isActivated());

        weekViewController.setAlarmsToUpdate(alarms);

        addAlarmTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }

    public void validate() {
        // An empty map means no day was ever toggled; the user gets a dialog and the activity
        // stays open. Errors from showing the dialog are ignored.
        if (dayActivations.size() == 0) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.app_name)
                    .content(R.string.alarm_add_validate_alert_content)
                    .negativeText(android.R.string.ok);
            try {
                builder.show();
            } catch (Exception ignore) {
            }
        } else {
            HashMap<Integer, Alarm> alarms = new HashMap<>();

            for (Map.Entry<Integer, Boolean> mapEntry : dayActivations.entrySet()) {
                Integer dayOfWeek = mapEntry.getKey();
                Boolean isActivated = mapEntry.getValue();

                // An existing alarm for the day is updated in place with the chosen time and flag;
                // only days without one get a new Alarm.
                Alarm alarm = repo.Alarms.getByDayOfWeek(dayOfWeek);
                if (alarm != null) {
                    alarm.setHour(hour);
                    alarm.setMinute(minute);
                    alarm.setActivated(isActivated);
                } else {
                    alarm = Alarm.newInstance(dayOfWeek, hour, minute, isActivated);
                }

                alarms.put(dayOfWeek, alarm);
            }

            Tag.create().setLevel2(R.integer.NRJLevelAlarm).setChapter(R.string.NRJClickChapterAlarm)
                    .sendClick(getString(R.string.NRJClickActionAlarmValidate));

            Intent i = new Intent();
            // The HashMap is Serializable, so the whole map travels as one extra; its Alarm values
            // must be serializable too for the put to succeed at runtime.
            i.putExtra(AlarmAddActivity.REQUEST_ALARM_DATA, alarms);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }
}
