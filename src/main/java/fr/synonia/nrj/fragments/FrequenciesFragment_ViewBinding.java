/*
 * Attaches the views of a FrequenciesFragment layout to the fragment's fields and detaches them
 * again in unbind. The constructor looks each view up under the given source view and writes it
 * straight into the target fragment. Four of the five lookups are required:
 * Utils.findRequiredViewAsType throws if the id is absent or the view has another type. The
 * binding holds its target only until unbind, which may succeed only once.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class FrequenciesFragment_ViewBinding implements Unbinder {
  private FrequenciesFragment target;

  @UiThread
  public FrequenciesFragment_ViewBinding(FrequenciesFragment target, View source) {
    this.target = target;

    target.frequenciesListView = Utils.findRequiredViewAsType(source, R.id.frequenciesListView, "field 'frequenciesListView'", ListView.class);
    // A plain findViewById is used here, so a layout without an activityIndicator leaves the field
    // null instead of failing the whole bind.
    target.activityIndicator = source.findViewById(R.id.activityIndicator);
    // This id and the banner id come from fr.zenrevan.nostalgie.R, not this package's R.
    target.placeHolderTextView = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.placeHolderTextView, "field 'placeHolderTextView'", TextView.class);
    target.applicationContainer = Utils.findRequiredViewAsType(source, R.id.applicationContainer, "field 'applicationContainer'", ViewGroup.class);
    target.banner = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.banner, "field 'banner'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrequenciesFragment target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frequenciesListView = null;
    target.activityIndicator = null;
    target.placeHolderTextView = null;
    target.applicationContainer = null;
    target.banner = null;
  }
}
