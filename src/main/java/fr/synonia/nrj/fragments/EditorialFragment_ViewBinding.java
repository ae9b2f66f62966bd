/*
 * Finds the WebView and container as required views and stores them in the EditorialFragment
 * fields. The activity indicator is looked up with a plain findViewById, so it may be null, which
 * matches its @Nullable field. unbind sets all three fields back to null and throws if it is
 * called twice.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class EditorialFragment_ViewBinding implements Unbinder {
  private EditorialFragment target;

  @UiThread
  public EditorialFragment_ViewBinding(EditorialFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.marketingWebView, "field 'webView'", WebView.class);
    target.applicationContainer = Utils.findRequiredViewAsType(source, R.id.applicationContainer, "field 'applicationContainer'", ViewGroup.class);
    // There is no required check here, so a layout without this id leaves the field null.
    target.activityIndicator = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorialFragment target = this.target;
    // target is set to null on the first call, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.applicationContainer = null;
    target.activityIndicator = null;
  }
}
