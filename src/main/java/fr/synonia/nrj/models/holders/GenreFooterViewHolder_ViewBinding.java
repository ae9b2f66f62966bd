package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

/**
 * ButterKnife binding for GenreFooterViewHolder: the constructor looks up each required view in
 * source and stores it in the holder's public fields, and unbind nulls them and works only once.
 */
public class GenreFooterViewHolder_ViewBinding implements Unbinder {
  private GenreFooterViewHolder target;

  @UiThread
  public GenreFooterViewHolder_ViewBinding(GenreFooterViewHolder target, View source) {
    this.target = target;

    // Fails, naming the field in the quoted text, if the id is absent or the view is not an
    // AppCompatButton.
    target.wallGenreAllRadiosButton = Utils.findRequiredViewAsType(source, R.id.wallGenreAllRadiosButton, "field 'wallGenreAllRadiosButton'", AppCompatButton.class);
    // No type argument is given, so the layout view is stored as a plain View.
    target.genreMixtapeLayout = Utils.findRequiredView(source, R.id.genreMixtapeLayout, "field 'genreMixtapeLayout'");
    target.genreMixtapeTitle = Utils.findRequiredViewAsType(source, R.id.genreMixtapeTitle, "field 'genreMixtapeTitle'", TextView.class);
    target.genreMixtapeButton = Utils.findRequiredViewAsType(source, R.id.genreMixtapeButton, "field 'genreMixtapeButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw at the check above.
    this.target = null;

    target.wallGenreAllRadiosButton = null;
    target.genreMixtapeLayout = null;
    target.genreMixtapeTitle = null;
    target.genreMixtapeButton = null;
  }
}
