package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

/**
 * This class binds the widgets for the mixtape title and the "Grab mixtape" button
 */
public class GenreMixtapeViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.genreMixtapeTitle)
  public TextView genreMixtapeTitle;

  @BindView(R.id.genreMixtapeButton)
  public ImageView genreMixtapeButton;

  public GenreMixtapeViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
