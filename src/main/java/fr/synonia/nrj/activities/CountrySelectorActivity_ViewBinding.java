/*
 * Binds the country selector's root view, toolbar and country list to the activity's fields, and
 * clears them on unbind. Every lookup is required and throws if its view is missing or has the
 * wrong type. Binding must therefore run after the content view is set, and unbind may run only
 * once.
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

import fr.zenrevan.nostalgie.R;

public class CountrySelectorActivity_ViewBinding implements Unbinder {
  private CountrySelectorActivity target;

  @UiThread
  public CountrySelectorActivity_ViewBinding(CountrySelectorActivity target) {
    // Searches from the window's decor view, which covers the whole content view set by the
    // activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CountrySelectorActivity_ViewBinding(CountrySelectorActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.countriesListView = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.recyclerView, "field 'countriesListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountrySelectorActivity target = this.target;
    // The first unbind nulls the target, so any second call throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.countriesListView = null;
  }
}
