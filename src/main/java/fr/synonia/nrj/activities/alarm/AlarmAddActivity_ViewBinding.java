/*
 * Assigns AlarmAddActivity's rootView and toolbar from its decor view or from a given view. Both
 * are required lookups that fail on a missing or mistyped view, and unbind sets them to null
 * again. A second unbind throws IllegalStateException, because the first one clears the target.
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

public class AlarmAddActivity_ViewBinding implements Unbinder
{
  private AlarmAddActivity target;

  @UiThread
  public AlarmAddActivity_ViewBinding(AlarmAddActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmAddActivity_ViewBinding(AlarmAddActivity target, View source)
  {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    AlarmAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
  }
}
