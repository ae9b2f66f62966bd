/*
 * Header row holder whose title TextView ButterKnife injects from its @BindView id when the
 * constructor calls bind.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

public class GenreHeaderViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.wallGenreTitle)
  public TextView wallGenreTitle;

  public GenreHeaderViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
