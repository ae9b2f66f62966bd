/*
 * Binds FormActivity's form container and its three buttons to the activity's fields, and clears
 * them on unbind. All four lookups are required, so binding throws if the layout lacks any of
 * them. The activity attaches its own click listeners, so unbind has no listener to detach.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class FormActivity_ViewBinding implements Unbinder {
  private FormActivity target;

  @UiThread
  public FormActivity_ViewBinding(FormActivity target) {
    // Searches from the window's decor view, so the content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FormActivity_ViewBinding(FormActivity target, View source) {
    this.target = target;

    target.formContainer = Utils.findRequiredViewAsType(source, R.id.formContainer, "field 'formContainer'", LinearLayout.class);
    target.formValidateButton = Utils.findRequiredViewAsType(source, R.id.formValidateButton, "field 'formValidateButton'", Button.class);
    target.formLaterButton = Utils.findRequiredViewAsType(source, R.id.formLaterButton, "field 'formLaterButton'", Button.class);
    target.formCloseButton = Utils.findRequiredViewAsType(source, R.id.formCloseButton, "field 'formCloseButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormActivity target = this.target;
    // The first unbind nulls the target, so a second call throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formContainer = null;
    target.formValidateButton = null;
    target.formLaterButton = null;
    target.formCloseButton = null;
  }
}
