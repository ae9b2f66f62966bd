/*
 * Binds SplashActivity's three view fields from a source view, the window's decor view by default,
 * and clears them again on unbind.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity splashActivity;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity splashActivity) {
    this(splashActivity, splashActivity.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity splashActivity, View source) {
    this.splashActivity = splashActivity;

    // The required lookups throw when a view is missing or of another type; progressBar uses plain
    // findViewById, so it may be null.
    splashActivity.rootview = Utils.findRequiredViewAsType(source, R.id.splashscreen, "field 'rootview'", RelativeLayout.class);
    splashActivity.versionNameTextView = Utils.findRequiredViewAsType(source, R.id.versionName, "field 'versionNameTextView'", TextView.class);
    splashActivity.progressBar = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity splashActivity = this.splashActivity;
    // A second unbind throws, because the first one already cleared the activity reference.
    if (splashActivity == null) throw new IllegalStateException("Bindings already cleared.");
    this.splashActivity = null;

    splashActivity.rootview = null;
    splashActivity.versionNameTextView = null;
    splashActivity.progressBar = null;
  }
}
