/*
 * Attaches the six views of a LiveFragment layout to its fields and clears them in unbind. Every
 * lookup is required: a missing id, or for the typed lookups a view of another class, makes the
 * constructor throw instead of leaving a field null. Utils.findRequiredView is used for the two
 * fields declared as plain View, and the typed variant is used for the rest. The binding keeps its
 * target only until unbind, which may succeed only once.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class LiveFragment_ViewBinding implements Unbinder {
  private LiveFragment target;

  @UiThread
  public LiveFragment_ViewBinding(LiveFragment target, View source) {
    this.target = target;

    target.liveClaim = Utils.findRequiredViewAsType(source, R.id.liveClaim, "field 'liveClaim'", TextView.class);
    target.liveLogo = Utils.findRequiredViewAsType(source, R.id.liveLogo, "field 'liveLogo'", ImageView.class);
    target.livePlay = Utils.findRequiredViewAsType(source, R.id.livePlay, "field 'livePlay'", ImageButton.class);
    target.liveReminderLayout = Utils.findRequiredView(source, R.id.liveReminderLayout, "field 'liveReminderLayout'");
    target.applicationContainer = Utils.findRequiredView(source, R.id.applicationContainer, "field 'applicationContainer'");
    target.liveSwitch = Utils.findRequiredViewAsType(source, R.id.liveSwitch, "field 'liveSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveClaim = null;
    target.liveLogo = null;
    target.livePlay = null;
    target.liveReminderLayout = null;
    target.applicationContainer = null;
    target.liveSwitch = null;
  }
}
