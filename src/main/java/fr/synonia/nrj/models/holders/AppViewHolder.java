package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;

/**
 * Defines the layout components in order to avoid
 * redundant they being fetched by findViewById for each new view created
 */
public class AppViewHolder extends RecyclerView.ViewHolder {

  public TextView openOrDownloadTextView;
  public ImageView appIconImageView;

  /**
   * findViewById returns null when the id is absent from itemView. The fields would then be null.
   */
  public AppViewHolder(View itemView) {
    super(itemView);
    this.openOrDownloadTextView = itemView.findViewById(R.id.openOrDownloadTextView);
    this.appIconImageView = itemView.findViewById(R.id.appIconImageView);
  }
}
