/*
 * Fills AlarmPageFragment's three view fields from the inflated source view and clears them again.
 * The constructor uses required lookups, which fail when an id is absent or the view has the wrong
 * type. unbind nulls the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class AlarmPageFragment_ViewBinding implements Unbinder {
  private AlarmPageFragment target;

  @UiThread
  public AlarmPageFragment_ViewBinding(AlarmPageFragment target, View source) {
    this.target = target;

    target.weekView = Utils.findRequiredView(source, R.id.alarmWeekView, "field 'weekView'");
    target.alarmNowTextView = Utils.findRequiredViewAsType(source, R.id.alarmNowTextView, "field 'alarmNowTextView'", TextView.class);
    target.alarmNextTextView = Utils.findRequiredViewAsType(source, R.id.alarmNextTextView, "field 'alarmNextTextView'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weekView = null;
    target.alarmNowTextView = null;
    target.alarmNextTextView = null;
  }
}
