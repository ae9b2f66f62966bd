/*
 * Looks up MenuFragment's six follow-us views in a source view by id, checks each against its
 * expected type, and writes them straight into the fragment's package-visible fields. unbind nulls
 * those fields and drops the fragment reference, so it can run only once; a second call throws
 * IllegalStateException.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  @UiThread
  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception that names the field if the view is absent or of another
    // type.
    target.mTwitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'mTwitter'", ImageView.class);
    target.mFb = Utils.findRequiredViewAsType(source, R.id.fb, "field 'mFb'", ImageView.class);
    target.mInsta = Utils.findRequiredViewAsType(source, R.id.insta, "field 'mInsta'", ImageView.class);
    target.mSnap = Utils.findRequiredViewAsType(source, R.id.snap, "field 'mSnap'", ImageView.class);
    target.mFollowUsLayout = Utils.findRequiredViewAsType(source, R.id.follow_us_layout, "field 'mFollowUsLayout'", LinearLayout.class);
    target.mFollowUsTxt = Utils.findRequiredViewAsType(source, R.id.follow_us_text, "field 'mFollowUsTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the fragment reachable after the field is cleared, so its views can
    // still be nulled.
    MenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTwitter = null;
    target.mFb = null;
    target.mInsta = null;
    target.mSnap = null;
    target.mFollowUsLayout = null;
    target.mFollowUsTxt = null;
  }
}
