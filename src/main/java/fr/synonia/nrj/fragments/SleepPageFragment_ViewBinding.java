/*
 * Binds SleepPageFragment's clickableView and seekArc from the inflated layout, failing with
 * IllegalStateException if either id is missing. unbind nulls both fields and the fragment
 * reference, and throws if called twice.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.views.SeekArc;

public class SleepPageFragment_ViewBinding implements Unbinder {
  private SleepPageFragment target;

  @UiThread
  public SleepPageFragment_ViewBinding(SleepPageFragment target, View source) {
    this.target = target;

    target.clickableView = Utils.findRequiredView(source, R.id.clickableView, "field 'clickableView'");
    // Also checks that the found view is a SeekArc.
    target.seekArc = Utils.findRequiredViewAsType(source, R.id.seekArc, "field 'seekArc'", SeekArc.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SleepPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clickableView = null;
    target.seekArc = null;
  }
}
