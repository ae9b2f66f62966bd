/*
 * Footer row holder whose four view fields ButterKnife fills from their @BindView ids; on API
 * level LOLLIPOP alone, the all-radios button is then tinted with the primary color.
 */
package fr.synonia.nrj.models.holders;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

/**
 * This class binds the widgets for the mixtape general button and the "Grab mixtape" button
 */
public class GenreFooterViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.wallGenreAllRadiosButton)
  public AppCompatButton wallGenreAllRadiosButton;

  @BindView(R.id.genreMixtapeLayout)
  public View genreMixtapeLayout;

  @BindView(R.id.genreMixtapeTitle)
  public TextView genreMixtapeTitle;

  @BindView(R.id.genreMixtapeButton)
  public ImageView genreMixtapeButton;

  public GenreFooterViewHolder(View itemView) {
    super(itemView);
    // This must run first, because the tint code below dereferences wallGenreAllRadiosButton.
    ButterKnife.bind(this, itemView);

    // This is an equality check, so later API levels skip the tint.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      // An empty state set matches every state, so the one color applies in all button states.
      final ColorStateList red = new ColorStateList(
          new int[][]{new int[]{}},
          new int[]{
              ContextCompat.getColor(itemView.getContext(), R.color.primary)
          }
      );
      wallGenreAllRadiosButton.setSupportBackgroundTintList(red);
    }
  }
}
