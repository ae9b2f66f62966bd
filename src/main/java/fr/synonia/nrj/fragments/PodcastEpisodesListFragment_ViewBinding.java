/*
 * Looks up each bound view of PodcastEpisodesListFragment in the inflated layout and writes it
 * into the fragment's fields. Optional lookups leave a field null when the view is missing. The
 * recycler view is required, so a layout without it fails here. unbind nulls every field and
 * throws if the bindings were already cleared.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

/**
 * Binder for PodCast Episodes Fragment
 */
public class PodcastEpisodesListFragment_ViewBinding implements Unbinder {

  private PodcastEpisodesListFragment fragment;

  @UiThread
  public PodcastEpisodesListFragment_ViewBinding(PodcastEpisodesListFragment fragment, View source) {
    this.fragment = fragment;

    fragment.podcastsRootView = Utils.findOptionalViewAsType(source, R.id.podcast_image_container, "field 'podcastsRootView'",
        ConstraintLayout.class);
    fragment.podcastsRecyclerView = Utils.findRequiredViewAsType(source, R.id.podcastsRecyclerView, "field 'podcastsRecyclerView'",
        RecyclerView.class);
    // A plain lookup, so this field is simply null when the view is absent, with no type check.
    fragment.podcastImageContainer = source.findViewById(R.id.podcastBlurView);
    fragment.podcastImage = Utils.findOptionalViewAsType(source, R.id.podcastHeaderImageView, "field 'podcastImage'",
        ImageView.class);
    fragment.podcastNameTv = Utils.findOptionalViewAsType(source, R.id.podcast_name_tv, "field 'podcastNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PodcastEpisodesListFragment target = this.fragment;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      // Cleared first, so a second unbind call takes the exception branch.
      this.fragment = null;

      target.podcastsRootView = null;
      target.podcastsRecyclerView = null;
      target.podcastImageContainer = null;
      target.podcastImage = null;
      target.podcastNameTv = null;
    }
  }
}
