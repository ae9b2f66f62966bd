/*
 * Full-screen alarm screen that shows over the lock screen, turns the display on, runs a clock and
 * starts playback when it opens. It stores the id, hour and minute extras of the launching intent,
 * calls AlarmReceiver.setAlarms, and picks what to play: the saved alarm radio when online and
 * logged in, the premium stream when online otherwise, or a jingle when offline. Each
 * playback-completion event starts the jingle again. The user either drags the center layout to
 * the close button's center or the snooze view's center, or taps either control. Close stops
 * playback and opens MainActivity with the same extras. The snooze view schedules a repeat alarm
 * when a repeat setting is stored, then exits the process.
 */
package fr.synonia.nrj.activities.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.utils.NetworkUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.Calendar;
import java.util.Locale;

public class AlarmActivity extends AbstractActivity implements View.OnTouchListener, View.OnClickListener
{
    @BindView(fr.zenrevan.nostalgie.R.id.rootView)
    ViewGroup rootView;
    @BindView(R.id.alarmBell)
    ImageView alarmBell;
    @BindView(R.id.centerLayout)
    RelativeLayout centerLayout;
    @BindView(R.id.centerText)
    TextView centerText;
    @BindView(R.id.snoozeView)
    TextView snoozeButton;
    @BindView(R.id.closeButton)
    ImageButton closeButton;
    @BindView(R.id.alarmContainer)
    RelativeLayout alarmContainer;

    /**
     * Handler created on the thread that built the activity; it drives clockTicker, which
     * onDestroy removes.
     */
    private Handler handler = new Handler();

    private int alarmId;
    private int alarmHour;
    private int alarmMinute;
    /**
     * Gap between centerLayout's Y and the finger's raw Y at ACTION_DOWN; adding it back on each
     * move keeps the layout at the same point under the finger.
     */
    private float touchOffset;
    /**
     * Resting Y of centerLayout, captured after the first layout pass; the snooze target and the
     * snap-back on release both use it.
     */
    private float centerLayoutY;

    private Runnable clockTicker = new Runnable()
    {
        @Override
        public void run()
        {
            Calendar calendar = Calendar.getInstance();
            centerText.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
            // Re-posts itself every 800 ms, under one second, so the shown minute changes within
            // 0.8 s of the real change.
            handler.postDelayed(this, 800);
        }
    };

    /**
     * Close path: vibrates, stops playback, then passes every extra of the alarm intent on to
     * MainActivity before finishing.
     */
    private void goToMain()
    {

        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        NRJPlayer.getInstance().stop();
        Intent main = new Intent(this, MainActivity.class);
        main.putExtras(getIntent());
        startActivity(main);
        finish();
    }

    /**
     * Snooze-view path. A non-zero repeat setting is a resource id that scheduleRepeat turns into
     * minutes; playback then stops and the process exits.
     */
    private void dismissAlarm()
    {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

        SharedUtils sharedUtils = SharedUtils.getInstance(this);
        if (sharedUtils.getAlarmRepeating() != 0)
            scheduleRepeat(sharedUtils.getAlarmRepeating());

        NRJPlayer.getInstance().stop();
        finish();
        System.exit(0);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.closeButton)
            goToMain();
        else if (view.getId() == R.id.snoozeView)
            dismissAlarm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Phones are locked to portrait before super.onCreate; tablets keep their default
        // orientation.
        if (!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        // These window flags show the activity above the keyguard, dismiss the keyguard, turn the
        // screen on and keep it on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        ButterKnife.bind(this);

        // The ticker starts before the extras check, and onDestroy removes it even when the
        // activity finishes straight away.
        handler.post(clockTicker);

        // Without extras, nothing is played and the activity closes.
        if (getIntent().getExtras() == null)
        {
            finish();
            return;
        }
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Insets are consumed once and the listener removes itself; no padding is applied here.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
        {

            ViewCompat.setOnApplyWindowInsetsListener(rootView, null);

            return insets.consumeSystemWindowInsets();
        });
        centerLayout.setOnTouchListener(this);

        // Missing extras default to 0. alarmId is also the PendingIntent request code in
        // scheduleRepeat.
        alarmId = getIntent().getIntExtra("id", 0);
        alarmHour = getIntent().getIntExtra("timeHour", 0);
        alarmMinute = getIntent().getIntExtra("timeMinute", 0);

        AlarmReceiver.setAlarms(this);

        // Shows the alarm time first. clockTicker, already queued, replaces it with the current
        // time when it first runs after onCreate returns.
        centerText.setText(String.format(Locale.getDefault(), "%02d:%02d", alarmHour, alarmMinute));

        SharedUtils sharedUtils = SharedUtils.getInstance(this);

        // Example: online, logged in, with alarm radio id 12 saved, it plays that radio if
        // BaseApplication finds it and plays nothing if it does not. Online without that setting,
        // it plays the premium stream if one is set. Offline, it always plays the jingle.
        if (NetworkUtils.isConnected())
        {
            if (sharedUtils.getAlarmRadioId() != -1 && sharedUtils.isLoggedIn())
            {
                WebRadios radio = BaseApplication.getRadioById(sharedUtils.getAlarmRadioId());
                if (radio != null)
                    NRJPlayer.getInstance().play(radio);
            }
            else if (BaseApplication.getPremium() != null)
            {
                NRJPlayer.getInstance().play(BaseApplication.getPremium());
            }
        }
        else
            NRJPlayer.getInstance().playJingle();

        // Posted so the Y is read after layout; a drag that starts before then uses 0 as the
        // resting Y.
        centerLayout.post(() -> this.centerLayoutY = this.centerLayout.getY());

        closeButton.setOnClickListener(this);
        snoozeButton.setOnClickListener(this);
    }

    @Override
    public boolean registerBus()
    {
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Stops the ticker so it stops re-posting once the activity is destroyed.
        handler.removeCallbacks(clockTicker);
        super.onDestroy();
    }

    /**
     * Bus subscriber for playback-completion events; each event starts the jingle again, so sound
     * continues after playback ends.
     */
    @Subscribe
    public void onPlayingCompletionEvent(PlayingCompletionEvent playingCompletionEvent)
    {
        NRJPlayer.getInstance().playJingle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Both targets are center points, and getHeight()/2 uses integer division (a height of 51
        // gives 25). The snooze target is shifted by centerLayout's resting Y.
        float closeButtonY = closeButton.getY() + closeButton.getHeight() / 2;
        float snoozeButtonY = centerLayoutY + snoozeButton.getY() + snoozeButton.getHeight() / 2;

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // Records where the finger grabbed the layout and gives haptic feedback at the
                // start of the drag.
                touchOffset = centerLayout.getY() - event.getRawY();
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps between the two centers. Example: close center 100, snooze center 900,
                // finger plus offset 950 gives max(100, 950) = 950, then min(900, 950) = 900, so
                // the layout stops on the snooze center and vibrates.
                float max = Math.max(closeButtonY, event.getRawY() + touchOffset);
                float value = Math.min(snoozeButtonY, max);
                // The range test fails only if closeButtonY is greater than snoozeButtonY; in that
                // case the layout does not move.
                if (value >= closeButtonY && value <= snoozeButtonY)
                {
                    centerLayout.setY(value);
                    // Vibrates on every move event while the layout is pinned at either end, not
                    // only on arrival.
                    if (value == snoozeButtonY || value == closeButtonY)
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release acts only when the layout sits exactly on one of the two centers;
                // anywhere in between, it snaps back to its resting Y.
                if (centerLayout.getY() == closeButtonY)
                {
                    goToMain();
                }
                else if (centerLayout.getY() == snoozeButtonY)
                    dismissAlarm();
                else
                    centerLayout.setY(centerLayoutY);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        alarmContainer.invalidate();
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Maps the stored repeat id to 2, 5, 10, 15 or 30 minutes and sets a one-shot RTC_WAKEUP alarm
     * that many minutes from now; any other id schedules nothing. Example: R.id.ten at 07:55 sends
     * hour 8 and minute 5 to AlarmReceiver.
     */
    public void scheduleRepeat(int ID)
    {

        int interval = -1;

        switch (ID)
        {
            case R.id.five:
                interval = 5;
                break;
            case R.id.ten:
                interval = 10;
                break;
            case R.id.fifteen:
                interval = 15;
                break;
            case R.id.thirty:
                interval = 30;
                break;
            case R.id.two:
                interval = 2;
                break;
        }

        if (interval == -1)
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, interval);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction("fr.synonia.nrj.intent.action.ALARM");
        // The extras use the same keys that onCreate reads: id, timeHour and timeMinute.
        alarmIntent.putExtra("id", alarmId);
        alarmIntent.putExtra("timeHour", calendar.get(Calendar.HOUR_OF_DAY));
        alarmIntent.putExtra("timeMinute", calendar.get(Calendar.MINUTE));
        // Reusing alarmId as the request code with FLAG_UPDATE_CURRENT updates the existing
        // PendingIntent for this id and action, so setting it replaces an earlier repeat instead
        // of adding a second one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (manager != null)
        {
            // From KitKat on, the alarm fires exactly and wakes the device. Before that, set()
            // also wakes the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            else
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }

}
