package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

/**
 * Defines the layout components in order to avoid redundant they being fetched by findViewById for
 * each new view created
 */

public class GenreViewHolder extends RecyclerView.ViewHolder {

  /**
   * The field name differs from the id: it binds genreButton as a FrameLayout.
   */
  @BindView(R.id.genreButton)
  public FrameLayout genreCardView;

  @BindView(R.id.genreTextView)
  public TextView genreTextView;

  @BindView(R.id.genreImageView)
  public ImageView genreImageView;

  public GenreViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

}
