/*
 * Finds the fragment's RecyclerView in the inflated view and stores it in the fragment's field,
 * and unbind sets the field back to null. findRequiredViewAsType makes a missing or wrongly typed
 * view fail when binding, not later when it is used.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class ApplicationsFragment_ViewBinding implements Unbinder {
  private ApplicationsFragment target;

  @UiThread
  public ApplicationsFragment_ViewBinding(ApplicationsFragment target, View source) {
    this.target = target;

    target.applicationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.applicationsRecyclerView, "field 'applicationsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationsFragment target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.applicationsRecyclerView = null;
  }
}
