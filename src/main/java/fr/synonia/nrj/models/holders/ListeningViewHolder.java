package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.synonia.nrj.R;

/**
 * Defines the layout components in order to avoid
 * redundant they being fetched by findViewById for each new view created
 */
public class ListeningViewHolder {

  public LinearLayout listeningRootView;
  public View overlay;
  public TextView titleTextView;
  public TextView artistTextView;
  public TextView nextTextView;
  public ImageView radioImageView;

  /**
   * Each lookup yields null if its id is absent from listeningView.
   */
  public ListeningViewHolder(View listeningView) {
    this.listeningRootView = listeningView.findViewById(R.id.listeningRootView);
    this.titleTextView = listeningView.findViewById(R.id.title);
    this.artistTextView = listeningView.findViewById(R.id.artist);
    this.nextTextView = listeningView.findViewById(R.id.next);
    this.radioImageView = listeningView.findViewById(R.id.listeningMusicImageView);
  }
}
