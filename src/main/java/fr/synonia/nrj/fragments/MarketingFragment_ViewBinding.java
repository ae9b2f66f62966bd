/*
 * Attaches a MarketingFragment's WebView, container and optional activity indicator to its fields,
 * and clears them in unbind. The WebView and container are required lookups and throw if they are
 * missing or of another type. The indicator uses findViewById and may be null, matching its
 * @Nullable field. unbind may succeed only once.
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

public class MarketingFragment_ViewBinding implements Unbinder {
  private MarketingFragment target;

  @UiThread
  public MarketingFragment_ViewBinding(MarketingFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.marketingWebView, "field 'webView'", WebView.class);
    target.applicationContainer = Utils.findRequiredViewAsType(source, R.id.applicationContainer, "field 'applicationContainer'", ViewGroup.class);
    target.activityIndicator = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketingFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.applicationContainer = null;
    target.activityIndicator = null;
  }
}
