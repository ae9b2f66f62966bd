/*
 * Wires a ChangePasswordActivity's view fields to the views in its layout, and sends clicks on the
 * change-password button to the activity. The constructor looks up each view under the given root
 * and stores it on the target. unbind clears those fields and the button's listener. Unbind must
 * run after binding and only once, because a second call throws.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.zenrevan.nostalgie.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. A null value marks the bindings as already cleared.
   */
  private ChangePasswordActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target's button field has been
   * cleared.
   */
  private View changePasswordButtonView;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Uses the window's decor view as the search root, so every bound view must already be in the
    // activity's content view when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the quoted field if the id is absent or the
    // view has another type, rather than leaving the field null.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.changePasswordCurrentEditText = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordCurrentEditText, "field 'changePasswordCurrentEditText'", EditText.class);
    target.changePasswordCurrentErrorTextView = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordCurrentErrorTextView, "field 'changePasswordCurrentErrorTextView'", TextView.class);
    target.changePasswordNewEditText = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordNewEditText, "field 'changePasswordNewEditText'", EditText.class);
    target.changePasswordNewErrorTextView = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordNewErrorTextView, "field 'changePasswordNewErrorTextView'", TextView.class);
    target.changePasswordNewConfirmEditText = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordNewConfirmEditText, "field 'changePasswordNewConfirmEditText'", EditText.class);
    target.changePasswordNewConfirmErrorTextView = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.changePasswordNewConfirmErrorTextView, "field 'changePasswordNewConfirmErrorTextView'", TextView.class);
    // The button view is fetched once without a type. It is then cast for the field and reused for
    // the click listener.
    view = Utils.findRequiredView(source, fr.synonia.nrj.R.id.changePasswordButton, "field 'changePasswordButton' and method 'onChangePasswordButtonClicked'");
    target.changePasswordButton = Utils.castView(view, fr.synonia.nrj.R.id.changePasswordButton, "field 'changePasswordButton'", AppCompatButton.class);
    changePasswordButtonView = view;
    // The debouncing listener drops rapid repeated clicks, so a quick double tap calls
    // onChangePasswordButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangePasswordButtonClicked();
      }
    });
    target.scrollContainer = Utils.findRequiredView(source, fr.synonia.nrj.R.id.scrollContainer, "field 'scrollContainer'");
    // Unlike the other fields this uses a plain findViewById, so progressBar stays null when the
    // layout has no activityIndicator view.
    target.progressBar = source.findViewById(fr.synonia.nrj.R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // The target is nulled before its fields are cleared, so a repeated unbind fails here instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.changePasswordCurrentEditText = null;
    target.changePasswordCurrentErrorTextView = null;
    target.changePasswordNewEditText = null;
    target.changePasswordNewErrorTextView = null;
    target.changePasswordNewConfirmEditText = null;
    target.changePasswordNewConfirmErrorTextView = null;
    target.changePasswordButton = null;
    target.scrollContainer = null;
    target.progressBar = null;

    // Detaching the listener stops a later click from calling into an activity whose views are no
    // longer bound.
    changePasswordButtonView.setOnClickListener(null);
    changePasswordButtonView = null;
  }
}
