/*
 * Drives a seven-day row of labels, checkboxes and row layouts that shows which weekdays hold an
 * alarm. The constructor looks up every view under the given root. It routes all checkbox toggles,
 * and all long presses on checkboxes and rows, back to this object, then marks today's label.
 * Callers set an edit mode and then pass alarms: the mode picks the checkbox icon and decides
 * whether each alarm reveals and checks its day's box or only changes whether that box is enabled.
 * Each UI event is turned into a Calendar day constant and forwarded to the single
 * WeekViewListener, if one is set.
 */
package fr.synonia.nrj.ui.controllers;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Alarm;

import java.util.Calendar;
import java.util.List;

public class AlarmWeekViewController implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

    public enum DAY {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY
    }

    public enum EDIT_MODE {
        NONE, ACTIVATE_DEACTIVACTE, FULL
    }

    public DAY day;
    /**
     * Starts as NONE and is read by setAlarms to choose between updateDayEnabled and
     * enableAlarmDay, so setEditMode has to run before setAlarms for the mode to affect how alarms
     * are applied.
     */
    private EDIT_MODE editMode = EDIT_MODE.NONE;
    private View rootView;
    private final TextView mondayLabel;
    private final TextView tuesdayLabel;
    private final TextView wednesdayLabel;
    private final TextView thursdayLabel;
    private final TextView fridayLabel;
    private final TextView saturdayLabel;
    private final TextView sundayLabel;
    private final AppCompatCheckBox mondayCheckBox;
    private final AppCompatCheckBox tuesdayCheckBox;
    private final AppCompatCheckBox wednesdayCheckBox;
    private final AppCompatCheckBox thursdayCheckBox;
    private final AppCompatCheckBox fridayCheckBox;
    private final AppCompatCheckBox saturdayCheckBox;
    private final AppCompatCheckBox sundayCheckBox;
    private final View mondayLayout;
    private final View tuesdayLayout;
    private final View wednesdayLayout;
    private final View thursdayLayout;
    private final View fridayLayout;
    private final View saturdayLayout;
    private final View sundayLayout;


    /**
     * Optional; while it is null, checkbox changes are dropped and long presses are reported as
     * not handled.
     */
    private WeekViewListener listener;

    /**
     * The root must contain all 21 ids looked up below; a missing checkbox or row layout comes
     * back as null and makes the listener registration calls further down throw.
     */
    public AlarmWeekViewController(Context context, View rootView) {

        this.rootView = rootView;

        this.mondayLabel = (TextView) rootView.findViewById(R.id.mondayTextView);
        this.tuesdayLabel = (TextView) this.rootView.findViewById(R.id.tuesdayTextView);
        this.wednesdayLabel = (TextView) this.rootView.findViewById(R.id.wednesdayTextView);
        this.thursdayLabel = (TextView) this.rootView.findViewById(R.id.thursdayTextView);
        this.fridayLabel = (TextView) this.rootView.findViewById(R.id.fridayTextView);
        this.saturdayLabel = (TextView) this.rootView.findViewById(R.id.saturdayTextView);
        this.sundayLabel = (TextView) this.rootView.findViewById(R.id.sundayTextView);

        this.mondayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.mondayCheckbox);
        this.tuesdayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.tuesdayCheckbox);
        this.wednesdayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.wednesdayCheckbox);
        this.thursdayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.thursdayCheckbox);
        this.fridayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.fridayCheckbox);
        this.saturdayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.saturdayCheckbox);
        this.sundayCheckBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.sundayCheckbox);

        this.mondayLayout = this.rootView.findViewById(R.id.mondayLayout);
        this.tuesdayLayout = this.rootView.findViewById(R.id.tuesdayLayout);
        this.wednesdayLayout = this.rootView.findViewById(R.id.wednesdayLayout);
        this.thursdayLayout = this.rootView.findViewById(R.id.thursdayLayout);
        this.fridayLayout = this.rootView.findViewById(R.id.fridayLayout);
        this.saturdayLayout = this.rootView.findViewById(R.id.saturdayLayout);
        this.sundayLayout = this.rootView.findViewById(R.id.sundayLayout);

        this.mondayCheckBox.setOnCheckedChangeListener(this);
        this.tuesdayCheckBox.setOnCheckedChangeListener(this);
        this.wednesdayCheckBox.setOnCheckedChangeListener(this);
        this.thursdayCheckBox.setOnCheckedChangeListener(this);
        this.fridayCheckBox.setOnCheckedChangeListener(this);
        this.saturdayCheckBox.setOnCheckedChangeListener(this);
        this.sundayCheckBox.setOnCheckedChangeListener(this);

        this.mondayCheckBox.setOnLongClickListener(this);
        this.tuesdayCheckBox.setOnLongClickListener(this);
        this.wednesdayCheckBox.setOnLongClickListener(this);
        this.thursdayCheckBox.setOnLongClickListener(this);
        this.fridayCheckBox.setOnLongClickListener(this);
        this.saturdayCheckBox.setOnLongClickListener(this);
        this.sundayCheckBox.setOnLongClickListener(this);

        // Rows get the long-press listener too, so pressing anywhere on a day's row reports that
        // day, not only pressing its checkbox.
        this.mondayLayout.setOnLongClickListener(this);
        this.tuesdayLayout.setOnLongClickListener(this);
        this.wednesdayLayout.setOnLongClickListener(this);
        this.thursdayLayout.setOnLongClickListener(this);
        this.fridayLayout.setOnLongClickListener(this);
        this.saturdayLayout.setOnLongClickListener(this);
        this.sundayLayout.setOnLongClickListener(this);

        this.highlightToday();
    }

    /**
     * Reads the current day of week from a Calendar in the default time zone and marks only that
     * label selected; no code here clears the mark, so it stays on the day the controller was
     * built.
     */
    private void highlightToday(){
        Calendar calendar = Calendar.getInstance();
        int day= calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.SUNDAY:
                sundayLabel.setSelected(true);
                break;
            case Calendar.MONDAY:
                mondayLabel.setSelected(true);
                break;
            case Calendar.TUESDAY:
                tuesdayLabel.setSelected(true);
                break;
            case Calendar.WEDNESDAY:
                wednesdayLabel.setSelected(true);
                break;
            case Calendar.THURSDAY:
                thursdayLabel.setSelected(true);
                break;
            case Calendar.FRIDAY:
                fridayLabel.setSelected(true);
                break;
            case Calendar.SATURDAY:
                saturdayLabel.setSelected(true);
                break;
        }
    }

    /**
     * Reveals and enables the checkbox whose day matches the alarm's getDayOfWeek(), compared
     * against the Calendar constants, and checks it according to isActivated(). A value outside
     * the seven constants changes nothing. Example: an alarm on Calendar.FRIDAY that is activated
     * makes fridayCheckBox visible, enabled and checked.
     */
    private void enableAlarmDay(Alarm alarm) {

        if(alarm.getDayOfWeek() == Calendar.MONDAY) {
            this.mondayCheckBox.setEnabled(true);
            this.mondayCheckBox.setVisibility(View.VISIBLE);
            // The listener is detached while setChecked runs, so this programmatic update does not
            // reach onCheckedChanged and get reported to the WeekViewListener as a user toggle; it
            // is reattached right after.
            this.mondayCheckBox.setOnCheckedChangeListener(null);
            this.mondayCheckBox.setChecked(alarm.isActivated());
            this.mondayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek()  == Calendar.TUESDAY) {
            this.tuesdayCheckBox.setEnabled(true);
            this.tuesdayCheckBox.setVisibility(View.VISIBLE);
            this.tuesdayCheckBox.setOnCheckedChangeListener(null);
            this.tuesdayCheckBox.setChecked(alarm.isActivated());
            this.tuesdayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek() == Calendar.WEDNESDAY) {
            this.wednesdayCheckBox.setEnabled(true);
            this.wednesdayCheckBox.setVisibility(View.VISIBLE);
            this.wednesdayCheckBox.setOnCheckedChangeListener(null);
            this.wednesdayCheckBox.setChecked(alarm.isActivated());
            this.wednesdayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek()  == Calendar.THURSDAY) {
            this.thursdayCheckBox.setEnabled(true);
            this.thursdayCheckBox.setVisibility(View.VISIBLE);
            this.thursdayCheckBox.setOnCheckedChangeListener(null);
            this.thursdayCheckBox.setChecked(alarm.isActivated());
            this.thursdayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek()  == Calendar.FRIDAY) {
            this.fridayCheckBox.setEnabled(true);
            this.fridayCheckBox.setVisibility(View.VISIBLE);
            this.fridayCheckBox.setOnCheckedChangeListener(null);
            this.fridayCheckBox.setChecked(alarm.isActivated());
            this.fridayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek()  == Calendar.SATURDAY) {
            this.saturdayCheckBox.setEnabled(true);
            this.saturdayCheckBox.setVisibility(View.VISIBLE);
            this.saturdayCheckBox.setOnCheckedChangeListener(null);
            this.saturdayCheckBox.setChecked(alarm.isActivated());
            this.saturdayCheckBox.setOnCheckedChangeListener(this);
        } else if(alarm.getDayOfWeek()  == Calendar.SUNDAY) {
            this.sundayCheckBox.setEnabled(true);
            this.sundayCheckBox.setVisibility(View.VISIBLE);
            this.sundayCheckBox.setOnCheckedChangeListener(null);
            this.sundayCheckBox.setChecked(alarm.isActivated());
            this.sundayCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Used in FULL mode, it sets enabled to the inverse of activation: an activated alarm's box
     * becomes disabled and an inactive alarm's box enabled. Visibility and checked state stay as
     * they were.
     */
    private void updateDayEnabled(Alarm alarm) {

        if(alarm.getDayOfWeek() == Calendar.MONDAY) {
            this.mondayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek()  == Calendar.TUESDAY) {
            this.tuesdayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek() == Calendar.WEDNESDAY) {
            this.wednesdayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek()  == Calendar.THURSDAY) {
            this.thursdayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek()  == Calendar.FRIDAY) {
            this.fridayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek()  == Calendar.SATURDAY) {
            this.saturdayCheckBox.setEnabled(!alarm.isActivated());
        } else if(alarm.getDayOfWeek()  == Calendar.SUNDAY) {
            this.sundayCheckBox.setEnabled(!alarm.isActivated());
        }
    }


    public WeekViewListener getListener() {
        return listener;
    }

    /**
     * Finds the toggled box by comparing it against the seven checkbox fields and turns it into
     * its Calendar day constant; a button that matches none falls back to Calendar.MONDAY.
     * Example: checking sundayCheckBox reports onCheckChange(Calendar.SUNDAY, true).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int dayIndex = Calendar.MONDAY;
        if (buttonView.equals(this.mondayCheckBox)) {
            dayIndex = Calendar.MONDAY;
        } else if (buttonView.equals(this.tuesdayCheckBox)) {
            dayIndex = Calendar.TUESDAY;
        } else if (buttonView.equals(this.wednesdayCheckBox)) {
            dayIndex = Calendar.WEDNESDAY;
        } else if (buttonView.equals(this.thursdayCheckBox)) {
            dayIndex = Calendar.THURSDAY;
        } else if (buttonView.equals(this.fridayCheckBox)) {
            dayIndex = Calendar.FRIDAY;
        } else if (buttonView.equals(this.saturdayCheckBox)) {
            dayIndex = Calendar.SATURDAY;
        } else if (buttonView.equals(this.sundayCheckBox)) {
            dayIndex = Calendar.SUNDAY;
        }

        if (this.listener != null) {
            this.listener.onCheckChange(dayIndex, isChecked);
        }
    }

    /**
     * Resolves either a checkbox or its row layout to the day, with Calendar.MONDAY as the
     * fallback. It returns true, consuming the long press, only when a listener received it; false
     * lets the platform go on with normal handling.
     */
    @Override
    public boolean onLongClick(View v) {
        int dayIndex = Calendar.MONDAY;
        if (v.equals(this.mondayCheckBox) || v.equals(this.mondayLayout)) {
            dayIndex = Calendar.MONDAY;
        } else if (v.equals(this.tuesdayCheckBox) || v.equals(this.tuesdayLayout)) {
            dayIndex = Calendar.TUESDAY;
        } else if (v.equals(this.wednesdayCheckBox) || v.equals(this.wednesdayLayout)) {
            dayIndex = Calendar.WEDNESDAY;
        } else if (v.equals(this.thursdayCheckBox) || v.equals(this.thursdayLayout)) {
            dayIndex = Calendar.THURSDAY;
        } else if (v.equals(this.fridayCheckBox) || v.equals(this.fridayLayout)) {
            dayIndex = Calendar.FRIDAY;
        } else if (v.equals(this.saturdayCheckBox) || v.equals(this.saturdayLayout)) {
            dayIndex = Calendar.SATURDAY;
        } else if (v.equals(this.sundayCheckBox) || v.equals(this.sundayLayout)) {
            dayIndex = Calendar.SUNDAY;
        }

        if (this.listener != null) {
            this.listener.onLongClickListener(dayIndex);
            return true;
        }
        return false;
    }

    /**
     * Applies the alarms in list order: in FULL mode only the enabled state changes, otherwise
     * each alarm's day is revealed and checked. Days with no alarm in the list are untouched, so
     * boxes hidden by ACTIVATE_DEACTIVACTE stay hidden. An empty list does nothing.
     */
    public void setAlarms(List<Alarm> alarms) {


        for(Alarm alarm: alarms) {
            if(this.editMode.equals(EDIT_MODE.FULL)) {
                this.updateDayEnabled(alarm);
            } else {
                this.enableAlarmDay(alarm);
            }
        }

    }

    /**
     * Unlike setAlarms, this reveals and checks each alarm's day whatever the current edit mode
     * is.
     */
    public void setAlarmsToUpdate(List<Alarm> alarms) {
        for(Alarm alarm: alarms) {
            this.enableAlarmDay(alarm);
        }
    }

    /**
     * Only restyles the checkboxes and does not reapply alarms, so setAlarms has to be called
     * afterwards for the new mode to shape them.
     */
    public void setEditMode(EDIT_MODE mode) {
        this.editMode = mode;

        if(this.editMode.equals(EDIT_MODE.NONE)) {
            // In NONE mode the checkbox icon becomes a transparent drawable, so no box mark is
            // drawn; visibility is left as it was.
            this.mondayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.tuesdayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.wednesdayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.thursdayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.fridayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.saturdayCheckBox.setButtonDrawable(android.R.color.transparent);
            this.sundayCheckBox.setButtonDrawable(android.R.color.transparent);
        } else if(this.editMode.equals(EDIT_MODE.ACTIVATE_DEACTIVACTE)) {
            // Every box is hidden first. INVISIBLE keeps each box's space in the layout, and
            // enableAlarmDay later makes only the days that have alarms visible again.
            this.mondayCheckBox.setVisibility(View.INVISIBLE);
            this.tuesdayCheckBox.setVisibility(View.INVISIBLE);
            this.wednesdayCheckBox.setVisibility(View.INVISIBLE);
            this.thursdayCheckBox.setVisibility(View.INVISIBLE);
            this.fridayCheckBox.setVisibility(View.INVISIBLE);
            this.saturdayCheckBox.setVisibility(View.INVISIBLE);
            this.sundayCheckBox.setVisibility(View.INVISIBLE);


            this.mondayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.tuesdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.wednesdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.thursdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.fridayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.saturdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
            this.sundayCheckBox.setButtonDrawable(R.drawable.ic_alarm_active_selector);
        } else if(this.editMode.equals(EDIT_MODE.FULL)) {
            // FULL mode leaves visibility unchanged and only swaps in the check-style selector
            // icon.
            this.mondayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.tuesdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.wednesdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.thursdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.fridayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.saturdayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
            this.sundayCheckBox.setButtonDrawable(R.drawable.ic_alarm_check_selector);
        }
    }

    public void setListener(WeekViewListener listener) {
        this.listener = listener;
    }

    /**
     * Days are reported as Calendar day constants, from Calendar.SUNDAY to Calendar.SATURDAY, not
     * as DAY enum values.
     */
    public interface WeekViewListener {
        public void onLongClickListener(int dayOfWeek);
        public void onCheckChange(int dayOfWeek, boolean state);
    }
}
