/*
 * Schedules and cancels a single wake-up alarm that broadcasts to LiveReceiver with a notification
 * extra. Both methods build the PendingIntent the same way, with the same target and request code,
 * so the cancel call matches the alarm set earlier.
 */
package fr.synonia.nrj.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import fr.synonia.nrj.services.LiveReceiver
import java.util.Calendar
import java.util.Date

object AlarmLiveUtils {
    private fun createReminderIntent(activity: Activity): PendingIntent {
        val intent = Intent(activity, LiveReceiver::class.java)
        intent.putExtra("notification", true)

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this identity before creating
        // a fresh one.
        return PendingIntent.getBroadcast(activity.applicationContext,
                126, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    fun scheduleReminder(startDate: Date, activity: Activity) {
        val am: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createReminderIntent(activity)
        val calendar = Calendar.getInstance()
        calendar.time = startDate

        // From KitKat on, set() may be deferred and batched, so setExact is used to fire at
        // startDate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }

    fun unScheduleReminder(activity: Activity) {
        val am: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(createReminderIntent(activity))
    }
}
