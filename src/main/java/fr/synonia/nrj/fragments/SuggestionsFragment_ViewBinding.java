/*
 * Finds the fragment's RecyclerView and banner in the inflated view and assigns them to its
 * fields, failing through findRequiredViewAsType when either is missing or of the wrong type.
 * unbind nulls both fields and drops the target, so a second unbind throws.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SuggestionsFragment_ViewBinding implements Unbinder {
  private SuggestionsFragment target;

  @UiThread
  public SuggestionsFragment_ViewBinding(SuggestionsFragment target, View source) {
    this.target = target;

    target.suggestionRecyclerView = Utils.findRequiredViewAsType(source, R.id.suggestionRecyclerView, "field 'suggestionRecyclerView'", RecyclerView.class);
    // The banner id comes from fr.zenrevan.nostalgie.R, matching the fragment's @BindView, while
    // the list id comes from fr.synonia.nrj.R.
    target.banner = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.banner, "field 'banner'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.suggestionRecyclerView = null;
    target.banner = null;
  }
}
