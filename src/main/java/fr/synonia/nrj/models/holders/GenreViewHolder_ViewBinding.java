/*
 * ButterKnife binding that looks up the card, text and image views in source and assigns them to
 * GenreViewHolder, then nulls them on unbind, which may run only once per binding.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class GenreViewHolder_ViewBinding implements Unbinder {
  private GenreViewHolder target;

  @UiThread
  public GenreViewHolder_ViewBinding(GenreViewHolder target, View source) {
    this.target = target;

    // The id genreButton feeds the field genreCardView and must resolve to a FrameLayout; the
    // quoted name in the error is the field's name, not the id's.
    target.genreCardView = Utils.findRequiredViewAsType(source, R.id.genreButton, "field 'genreCardView'", FrameLayout.class);
    target.genreTextView = Utils.findRequiredViewAsType(source, R.id.genreTextView, "field 'genreTextView'", TextView.class);
    target.genreImageView = Utils.findRequiredViewAsType(source, R.id.genreImageView, "field 'genreImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.genreCardView = null;
    target.genreTextView = null;
    target.genreImageView = null;
  }
}
