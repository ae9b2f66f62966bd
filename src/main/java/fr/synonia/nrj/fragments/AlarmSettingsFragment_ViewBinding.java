/*
 * Fills AlarmSettingsFragment's six view fields from the inflated source view and clears them
 * again on unbind. Each lookup is required and typed, so a missing id or a view of another class
 * fails while binding instead of leaving a null field. unbind must run at most once per binding:
 * it nulls the stored target first, and a second call finds it null and throws
 * IllegalStateException.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class AlarmSettingsFragment_ViewBinding implements Unbinder {
  private AlarmSettingsFragment target;

  @UiThread
  public AlarmSettingsFragment_ViewBinding(AlarmSettingsFragment target, View source) {
    this.target = target;

    target.settingsRepeatingButton = Utils.findRequiredViewAsType(source, R.id.settingsRepeatingButton, "field 'settingsRepeatingButton'", RelativeLayout.class);
    target.settingAlarmRepeatingLabel = Utils.findRequiredViewAsType(source, R.id.settingAlarmRepeatingLabel, "field 'settingAlarmRepeatingLabel'", TextView.class);
    target.settingsRadioButton = Utils.findRequiredViewAsType(source, R.id.settingsRadioButton, "field 'settingsRadioButton'", RelativeLayout.class);
    target.settingsAlarmRadioImageView = Utils.findRequiredViewAsType(source, R.id.settingsAlarmRadioImageView, "field 'settingsAlarmRadioImageView'", ImageView.class);
    target.settingAlarmRadioName = Utils.findRequiredViewAsType(source, R.id.settingAlarmRadioName, "field 'settingAlarmRadioName'", TextView.class);
    target.settingsLegend = Utils.findRequiredViewAsType(source, R.id.settingsLegend, "field 'settingsLegend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference before clearing the fields stops this object from keeping the
    // fragment reachable.
    this.target = null;

    target.settingsRepeatingButton = null;
    target.settingAlarmRepeatingLabel = null;
    target.settingsRadioButton = null;
    target.settingsAlarmRadioImageView = null;
    target.settingAlarmRadioName = null;
    target.settingsLegend = null;
  }
}
