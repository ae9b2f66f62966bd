/*
 * Handles a fired alarm as background work: opens SplashActivity in a new, cleared task with an
 * ALARM flag and the broadcast's extras (weekday, hour, minute, tone), then reschedules every
 * alarm.
 */
package fr.synonia.nrj.services.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import fr.synonia.nrj.activities.SplashActivity;

public class AlarmService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AlarmService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Intent i = new Intent(getBaseContext(), SplashActivity.class);
        i.putExtra("ALARM", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtras(intent);
        getApplication().startActivity(i);
        // Needed because exact alarms fire once; this arms the next week's occurrence.
        AlarmReceiver.setAlarms(this);
        stopSelf();
    }
}
