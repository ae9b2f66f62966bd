/*
 * Looks up the three views that WallGenreActivity marks with @BindView, assigns them to its
 * fields, and clears them again on unbind. The one-argument constructor searches the activity's
 * decor view. Each lookup is required, so a missing or mistyped view fails during binding. The
 * toolbar id is resolved through fr.zenrevan.nostalgie.R and the other two through
 * fr.synonia.nrj.R.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class WallGenreActivity_ViewBinding implements Unbinder
{
  private WallGenreActivity target;

  @UiThread
  public WallGenreActivity_ViewBinding(WallGenreActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WallGenreActivity_ViewBinding(WallGenreActivity target, View source)
  {
    this.target = target;

    target.wallGenreRootView =
        Utils.findRequiredViewAsType(source, R.id.wallGenreRootView, "field 'wallGenreRootView'", ViewGroup.class);
    target.wallGenreRecyclerView =
        Utils.findRequiredViewAsType(source, R.id.wallGenreRecyclerView, "field 'wallGenreRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    WallGenreActivity target = this.target;
    // A second unbind throws, because the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wallGenreRootView = null;
    target.wallGenreRecyclerView = null;
    target.toolbar = null;
  }
}
