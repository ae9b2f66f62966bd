/*
 * ButterKnife binding that stores the required title TextView from source into
 * GenreHeaderViewHolder and clears it on a single unbind call; calling unbind again throws.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class GenreHeaderViewHolder_ViewBinding implements Unbinder {
  private GenreHeaderViewHolder target;

  @UiThread
  public GenreHeaderViewHolder_ViewBinding(GenreHeaderViewHolder target, View source) {
    this.target = target;

    // Throws with the quoted field name if the id is missing or the view is not a TextView.
    target.wallGenreTitle = Utils.findRequiredViewAsType(source, R.id.wallGenreTitle, "field 'wallGenreTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wallGenreTitle = null;
  }
}
