/*
 * Row holder for an available mixtape that resolves its views once in the constructor, tints the
 * play/pause container background and gives the equalizer image an animation drawable. The
 * PlayPauseButtonController is not created here; it stays null until other code attaches one
 * through the setter and reads it back through the getter.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController;
import fr.synonia.nrj.utils.DrawableUtils;

/**
 * Defines the layout components in order to avoid redundant they being fetched by findViewById for
 * each new view created
 */
public class MixtapeAvailableViewHolder extends RecyclerView.ViewHolder {

  /**
   * This is null until setPlayPauseButtonController is called, so the getter can return null
   * before then.
   */
  private PlayPauseButtonController playPauseButtonController;

  public TextView mixtapeAvailableTitle;
  public TextView mixtapeAvailableDuration;
  public ImageView mixtapeAvailableImageView;
  public TextView mixtapeAvailableRadioTitle;
  public Button mixtapeAvailableDownloadButton;
  public ImageButton mixtapeAvailableStopButton;
  public ProgressBar mixtapeAvailableProgressBar;
  public TextView mixtapeAvailableProgressText;
  public ImageView mixtapeAvailableEqualizer;
  public FrameLayout mixtapeAvailablePlayPauseControlLayout;

  /**
   * This is the same object set as the equalizer image, so starting or stopping it changes what
   * that view shows.
   */
  public AnimationDrawable mixtapeEqualizerAnimationDrawable;

  public MixtapeAvailableViewHolder(View item) {
    super(item);
    this.mixtapeAvailableTitle = item.findViewById(R.id.mixtapeAvailableTitle);
    this.mixtapeAvailableImageView = item.findViewById(R.id.mixtapeAvailableImageView);
    this.mixtapeAvailableDuration = item.findViewById(R.id.mixtapeAvailableDuration);
    this.mixtapeAvailableRadioTitle = item.findViewById(R.id.mixtapeAvailableRadioTitle);
    this.mixtapeAvailableDownloadButton = item.findViewById(R.id.mixtapeAvailableDownloadButton);
    this.mixtapeAvailableStopButton = item.findViewById(R.id.mixtapeAvailableStopButton);
    this.mixtapeAvailableProgressBar = item.findViewById(R.id.mixtapeAvailableProgressBar);
    this.mixtapeAvailableProgressText = item.findViewById(R.id.mixtapeAvailableProgressText);

    this.mixtapeAvailablePlayPauseControlLayout = item.findViewById(R.id.mixtapeAvailablePlayPauseControlLayout);
    // getBackground() is dereferenced directly, so the layout must give this container a
    // background; SRC_ATOP keeps that drawable's alpha and paints its visible pixels with
    // settings_item_color.
    this.mixtapeAvailablePlayPauseControlLayout.getBackground()
        .setColorFilter(
            item.getContext().getResources()
                .getColor(R.color.settings_item_color),
            PorterDuff.Mode.SRC_ATOP
        );

    this.mixtapeAvailableEqualizer = item.findViewById(R.id.mixtapeAvailableEqualizer);

    // The field has no initializer, so it is always null here, and every holder calls
    // getEqualizeAnimationDrawable once, stores the result and sets it as the equalizer image.
    if (this.mixtapeEqualizerAnimationDrawable == null) {
      this.mixtapeEqualizerAnimationDrawable = DrawableUtils.getEqualizeAnimationDrawable();
      this.mixtapeAvailableEqualizer.setImageDrawable(
          this.mixtapeEqualizerAnimationDrawable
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
