/*
 * Fills the settings activity's rootView and toolbar fields by finding their ids in a source view,
 * and clears both fields again on unbind.
 */
package fr.synonia.nrj.activities.alarm;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.zenrevan.nostalgie.R;

public class AlarmSettingsActivity_ViewBinding implements Unbinder {
  private AlarmSettingsActivity activity;

  @UiThread
  public AlarmSettingsActivity_ViewBinding(AlarmSettingsActivity activity) {
    // With no explicit source view, the lookups run against the window's decor view, which holds
    // the content set by setContentView.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public AlarmSettingsActivity_ViewBinding(AlarmSettingsActivity activity, View source) {
    this.activity = activity;

    activity.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmSettingsActivity target = this.activity;
    // A second unbind throws, because the first call nulls the stored activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.rootView = null;
    target.toolbar = null;
  }
}
