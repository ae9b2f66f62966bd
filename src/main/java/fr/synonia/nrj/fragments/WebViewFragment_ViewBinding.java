/*
 * Finds the WebView and the application container as required views, failing when either is
 * missing or of the wrong type. activityIndicator is looked up with plain findViewById, so it
 * stays null when the layout lacks it, which fits its @Nullable field. unbind clears all three
 * fields and the target, so a second call throws.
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

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.marketingWebView, "field 'webView'", WebView.class);
    target.applicationContainer = Utils.findRequiredViewAsType(source, R.id.applicationContainer, "field 'applicationContainer'", ViewGroup.class);
    target.activityIndicator = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.applicationContainer = null;
    target.activityIndicator = null;
  }
}
