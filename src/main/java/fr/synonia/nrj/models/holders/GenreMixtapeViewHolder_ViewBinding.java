/*
 * ButterKnife binding that fills GenreMixtapeViewHolder's title TextView and button ImageView from
 * source and releases both on the first unbind, with a null target marking that it is already
 * unbound.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class GenreMixtapeViewHolder_ViewBinding implements Unbinder {
  private GenreMixtapeViewHolder target;

  @UiThread
  public GenreMixtapeViewHolder_ViewBinding(GenreMixtapeViewHolder target, View source) {
    this.target = target;

    target.genreMixtapeTitle = Utils.findRequiredViewAsType(source, R.id.genreMixtapeTitle, "field 'genreMixtapeTitle'", TextView.class);
    // The lookup is typed, so an id that resolves to a view other than an ImageView fails here
    // rather than at a later cast.
    target.genreMixtapeButton = Utils.findRequiredViewAsType(source, R.id.genreMixtapeButton, "field 'genreMixtapeButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreMixtapeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.genreMixtapeTitle = null;
    target.genreMixtapeButton = null;
  }
}
