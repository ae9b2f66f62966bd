/*
 * Schedules the stored weekly alarms with AlarmManager and hands each fired broadcast to
 * AlarmService. setAlarms loads every alarm, cancels their pending broadcasts, posts an
 * AlarmChangedEvent, then arms each activated alarm for the next occurrence of its weekday and
 * time. createPendingIntent builds the same broadcast for cancelling and for scheduling, so both
 * address the same PendingIntent. On KitKat and later the alarm fires once, and AlarmService calls
 * setAlarms again after each firing to arm the following week.
 */
package fr.synonia.nrj.services.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.events.AlarmChangedEvent;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ID = "id";
    public static final String CUSTOM_INTENT = "fr.synonia.nrj.intent.action.ALARM";
    public static final String TONE = "alarmTone";
    public static final String TIME_HOUR = "timeHour";
    public static final String TIME_MINUTE = "timeMinute";

    public AlarmReceiver() {
    }

    /**
     * From KitKat the exact alarm is one-shot; older versions cancel any previous one and repeat
     * it every 7 days from the given time.
     */
    @SuppressLint("NewApi")
    private static void scheduleAlarm(Context context, Calendar time, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
            } else {
                am.cancel(pendingIntent);
                am.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
            }
        }
    }

    public static void cancelAlarms(Context context) {
        List<Alarm> alarms = new Repo(context).Alarms.getAll();
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                PendingIntent pendingIntent = createPendingIntent(context, alarm);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
            }
        }
    }

    /**
     * The request code is the alarm's day of week, so alarms on the same weekday share one
     * PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest hour, minute and
     * tone.
     */
    public static PendingIntent createPendingIntent(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.CUSTOM_INTENT);
        intent.putExtra(AlarmReceiver.ID, alarm.getDayOfWeek());
        intent.putExtra(AlarmReceiver.TIME_HOUR, alarm.getHour());
        intent.putExtra(AlarmReceiver.TIME_MINUTE, alarm.getMinute());
        // -1 means no alarm radio is stored, so the tone extra is left out.
        if (SharedUtils.getInstance(context).getAlarmRadioId() != -1) {
            intent.putExtra(AlarmReceiver.TONE, SharedUtils.getInstance(context).getAlarmRadioId());
        }
        return PendingIntent.getBroadcast(context, alarm.getDayOfWeek(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarms(Context context) {
        List<Alarm> alarms = new Repo(context).Alarms.getAll();
        // A null list leaves the existing alarms scheduled and posts no event.
        if (alarms == null) {
            return;
        }
        cancelAlarms(context);
        BaseApplication.Companion.getEventBus().post(new AlarmChangedEvent());

        for (Alarm alarm : alarms) {
            if (alarm.isActivated()) {
                PendingIntent pendingIntent = createPendingIntent(context, alarm);

                Calendar currentTime = Calendar.getInstance();
                currentTime.setTime(new Date());

                Calendar calendar = (Calendar) currentTime.clone();
                // Day, hour and minute are set within the current week as the calendar's locale
                // defines it, which can land in the past.
                calendar.set(Calendar.DAY_OF_WEEK, alarm.getDayOfWeek());
                calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                calendar.set(Calendar.MINUTE, alarm.getMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // A time not strictly after now moves a week on: on Wednesday at 10:00, a
                // Wednesday 09:00 alarm becomes next Wednesday at 09:00.
                if (!calendar.after(currentTime)) {
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                }

                scheduleAlarm(context, calendar, pendingIntent);
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AlarmService.enqueueWork(context, intent);
    }
}
