/*
 * Fills the seven view fields of AlarmActivity from a view tree and sets them to null again on
 * unbind. The one-argument constructor searches the activity's decor view, so it only finds views
 * once the content view is set. Every lookup is required: an absent id or a view of the wrong
 * class fails during binding, before onCreate uses any field. The rootView id is resolved through
 * fr.zenrevan.nostalgie.R and the rest through fr.synonia.nrj.R, matching the classes named in
 * AlarmActivity's annotations.
 */
package fr.synonia.nrj.activities.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.zenrevan.nostalgie.R;

public class AlarmActivity_ViewBinding implements Unbinder
{
  private AlarmActivity target;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target, View source)
  {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    target.alarmBell = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.alarmBell, "field 'alarmBell'", ImageView.class);
    target.centerLayout = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.centerLayout, "field 'centerLayout'", RelativeLayout.class);
    target.centerText = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.centerText, "field 'centerText'", TextView.class);
    // The snoozeButton field is bound to the view with id snoozeView.
    target.snoozeButton = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.snoozeView, "field 'snoozeButton'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.alarmContainer = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.alarmContainer, "field 'alarmContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    AlarmActivity target = this.target;
    // A second unbind throws; the target link is dropped before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.alarmBell = null;
    target.centerLayout = null;
    target.centerText = null;
    target.snoozeButton = null;
    target.closeButton = null;
    target.alarmContainer = null;
  }
}
