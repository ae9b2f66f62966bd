/*
 * Row holder for a saved mixtape that resolves its views once, tints the play/pause container and
 * installs an equalizer animation drawable, like the available-mixtape holder but without download
 * or progress controls. The PlayPauseButtonController stays null until other code attaches one
 * through the setter.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController;
import fr.synonia.nrj.utils.DrawableUtils;

/**
 * Defines the layout components in order to avoid redundant they being fetched by findViewById for
 * each new view created
 */
public class MixtapeSavedViewHolder extends RecyclerView.ViewHolder {

  /**
   * This is null until it is set from outside, so getPlayPauseButtonController may return null.
   */
  private PlayPauseButtonController playPauseButtonController;

  public TextView mixtapeSavedTitle;
  public TextView mixtapeSavedDate;
  public TextView mixtapeSavedDuration;
  public ImageView mixtapeSavedImageView;
  public TextView mixtapeSavedRadioTitle;
  public ImageView mixtapeSavedEqualizer;
  public FrameLayout mixtapeSavedPlayPauseControlLayout;

  /**
   * This is the same object set as the saved equalizer image, so starting or stopping it changes
   * what that view shows.
   */
  public AnimationDrawable mixtapeSavedEqualizerAnimationDrawable;

  public MixtapeSavedViewHolder(View item) {
    super(item);
    this.mixtapeSavedTitle = item.findViewById(R.id.mixtapeSavedTitle);
    this.mixtapeSavedImageView = item.findViewById(R.id.mixtapeSavedImageView);
    this.mixtapeSavedDate = item.findViewById(R.id.mixtapeSavedDate);
    this.mixtapeSavedDuration = item.findViewById(R.id.mixtapeSavedDuration);
    this.mixtapeSavedRadioTitle = item.findViewById(R.id.mixtapeSavedRadioTitle);

    this.mixtapeSavedPlayPauseControlLayout = item.findViewById(R.id.mixtapeSavedPlayPauseControlLayout);
    // getBackground() is dereferenced directly, so the layout must give this container a
    // background; SRC_ATOP keeps its alpha and recolours its visible pixels with
    // settings_item_color.
    this.mixtapeSavedPlayPauseControlLayout.getBackground()
        .setColorFilter(
            item.getContext().getResources()
                .getColor(R.color.settings_item_color),
            PorterDuff.Mode.SRC_ATOP
        );

    this.mixtapeSavedEqualizer = item.findViewById(R.id.mixtapeSavedEqualizer);

    // The field has no initializer, so this check always passes, and each holder stores one result
    // of getEqualizeAnimationDrawable and shows it in the equalizer view.
    if (this.mixtapeSavedEqualizerAnimationDrawable == null) {
      this.mixtapeSavedEqualizerAnimationDrawable = DrawableUtils.getEqualizeAnimationDrawable();
      this.mixtapeSavedEqualizer.setImageDrawable(
          this.mixtapeSavedEqualizerAnimationDrawable
      );
    }
  }

  public PlayPauseButtonController getPlayPauseButtonController() {
    return playPauseButtonController;
  }

  public void setPlayPauseButtonController(PlayPauseButtonController playPauseButtonController) {
    this.playPauseButtonController = playPauseButtonController;
  }
}
