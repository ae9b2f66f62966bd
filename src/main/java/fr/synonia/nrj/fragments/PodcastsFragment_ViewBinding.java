/*
 * Assigns the fragment's three view fields from the inflated layout and clears them on unbind.
 * Every lookup is required, so a missing id or a wrong view type fails at bind time.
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

public class PodcastsFragment_ViewBinding implements Unbinder {
  private PodcastsFragment target;

  @UiThread
  public PodcastsFragment_ViewBinding(PodcastsFragment target, View source) {
    this.target = target;

    target.activityIndicator = Utils.findRequiredView(source, R.id.activityIndicator, "field 'activityIndicator'");
    target.podcastsRecyclerView = Utils.findRequiredViewAsType(source, R.id.podcastsRecyclerView, "field 'podcastsRecyclerView'", RecyclerView.class);
    target.banner = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.banner, "field 'banner'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PodcastsFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views once its layout is gone.
    target.activityIndicator = null;
    target.podcastsRecyclerView = null;
    target.banner = null;
  }
}
