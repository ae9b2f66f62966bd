/*
 * Shows a sleep-timer screen built around a SeekArc. The arc's bottom text shows the current
 * wall-clock time, refreshed by a repeating Handler task, and its centre text and progress follow
 * a countdown held by the NRJPlayer singleton. Tapping the view or the add menu item opens a
 * 24-hour time picker whose hours and minutes become the countdown length. If a countdown is
 * already running, it asks for confirmation and cancels instead. Tick events from the bus update
 * the arc, and the clock task runs from onCreateView until onDestroyView.
 */
package fr.synonia.nrj.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.events.CountDownTimerTickEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.ui.views.SeekArc;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass. Use the {@link SleepPageFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class SleepPageFragment extends AbstractFragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

  @BindView(R.id.clickableView)
  View clickableView;

  @BindView(R.id.seekArc)
  SeekArc seekArc;

  /**
   * Created with the fragment, so it posts to the Looper of the constructing thread, and
   * clockRunnable runs there.
   */
  private Handler mHandler = new Handler();

  public SleepPageFragment() {
    // Required empty public constructor
  }

  /**
   * Reposts itself every 800 ms, under a second, so a change of minute shows on the arc within 0.8
   * s. It stops only when onDestroyView removes it.
   */
  private Runnable clockRunnable = new Runnable() {
    @Override
    public void run() {
      Calendar cal = Calendar.getInstance();
      seekArc.setBottomText(
          String.format(Locale.getDefault(), "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
      mHandler.postDelayed(this, 800);
    }
  };

  /**
   * The second argument is treated as time left. For example, 3,723,000 ms splits into 1 h, 2 min,
   * 3 s and shows "01:02:03", while 125,000 ms has no hours and shows "02:05". Progress is the
   * share already used, times 100000: startTime 3,600,000 with time 900,000 gives 2,700,000 ×
   * 100000 / 3,600,000 = 75000.
   */
  private void updateCountDown(long startTime, long time) {
    long hours = TimeUnit.MILLISECONDS.toHours(time);
    long minutes = TimeUnit.MILLISECONDS.toMinutes(time) -
        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
    long secondes = TimeUnit.MILLISECONDS.toSeconds(time) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
    if (hours != 0) {
      seekArc.setCenterText(
          String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secondes));
    }
    else {
      seekArc.setCenterText(
          String.format(Locale.getDefault(), "%02d:%02d", minutes, secondes));
    }
    // A start time of 0, as passed after a cancel, would divide by zero, so progress is reset
    // instead.
    if (startTime == 0) {
      seekArc.setProgress(0);
    }
    else {
      seekArc.setProgress((int) ((startTime - time) * 100000 / startTime));
    }
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @return A new instance of fragment SleepPageFragment.
   */
  public static SleepPageFragment newInstance() {
    return new SleepPageFragment();
  }

  @Override
  public void onClick(View view) {
    // A running countdown is never replaced directly. The user must confirm cancelling it, and the
    // positive button also resets the display to 00:00 with no progress.
    if (NRJPlayer.getInstance().isCountDownRunning()) {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
          .title(R.string.app_name)
          .content(R.string.sleep_alert_content)
          .positiveText(R.string.sleep_alert_agree)
          .negativeText(R.string.sleep_alert_disagree)
          .onPositive((dialog, which) -> {
            NRJPlayer.getInstance().cancelCountDownTimer();
            updateCountDown(0, 0);
          });
      // A failure to show the dialog is ignored, and the countdown is left as it was.
      try {
        builder.show();
      }
      catch (Exception e) {
      }
    }
    else {
      // Launch the time picker
      showTimePicker();
    }
  }

  @Subscribe
  public void onCountDownTimerTickEvent(CountDownTimerTickEvent event) {
    // Called for each CountDownTimerTickEvent posted on the Otto bus while this fragment is
    // registered on it.
    updateCountDown(event.getStartTime(), event.getElapsedTime());
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only need if you need to handle onitemselected
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Removes items already in the menu so only the sleep menu's items show.
    menu.clear();
    inflater.inflate(R.menu.sleep, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // clickableView and seekArc must already be bound when super returns, or the calls below throw
    // NullPointerException.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    clickableView.setOnClickListener(this);
    seekArc.setCenterText(String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, 0, 0));
    // Starts the clock loop; the first run happens on the Handler's next pass, not inside this
    // call.
    mHandler.post(clockRunnable);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Stops the clock loop before the views are released, so clockRunnable never writes to a
    // dropped seekArc.
    mHandler.removeCallbacks(clockRunnable);
    super.onDestroyView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Same flow as onClick. Returning true marks the item as handled, so it is not passed further.
    if (item.getItemId() == R.id.action_add) {
      if (NRJPlayer.getInstance().isCountDownRunning()) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
            .title(R.string.app_name)
            .content(R.string.sleep_alert_content)
            .positiveText(R.string.sleep_alert_agree)
            .negativeText(R.string.sleep_alert_disagree)
            .onPositive((dialog, which) -> {
              NRJPlayer.getInstance().cancelCountDownTimer();
              updateCountDown(0, 0);
            });
        try {
          builder.show();
        }
        catch (Exception e) {
        }
      }
      else {
        // Launch the time picker
        showTimePicker();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Add a custom log message to be associated with subsequent crash or exception logs.
    FirebaseCrashlytics.getInstance().log(SleepPageFragment.class.getSimpleName());
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

    // Acts only while the picker is on screen. The picked hours and minutes are a duration, not a
    // time of day: 1:30 gives 3,600,000 + 1,800,000 = 5,400,000 ms, and 0:00 starts a countdown of
    // 0 ms.
    if (timePicker.isShown()) {
      seekArc.setVisibility(View.VISIBLE);
      long totalMilliseconds = TimeUnit.MILLISECONDS.convert(hourOfDay, TimeUnit.HOURS) + TimeUnit.MILLISECONDS.convert(minute, TimeUnit.MINUTES);
      NRJPlayer.getInstance().startCountDownTimer(totalMilliseconds);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_sleep_page;
  }

  @Override
  public boolean registerBus() {
    return true;
  }

  private void showTimePicker() {
    // Uses 24-hour mode starting at 0:00, so the picker reads as hours and minutes to run rather
    // than an alarm time.
    final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, 0, 0, true);
    timePickerDialog.setTitle(R.string.sleep_timepiker_title);
    timePickerDialog.updateTime(0, 0);
    try {
      timePickerDialog.show();
    }
    catch (Exception e) {
      // Failures to show the dialog are ignored.
    }
    // The analytics tag is sent whether or not the dialog showed.
    Tag.create().setLevel2(R.integer.NRJLevelAlarm)
        .setPage(R.string.NRJPageAlarmSleepSettings)
        .send();
  }

}
