/*
 * Connects SignInFragment's annotated fields and click handlers to views in its layout. The
 * constructor looks up each view by id, assigns it into the fragment, and sets debounced click
 * listeners that forward to the fragment's handler methods. unbind reverses this by nulling the
 * fragment's view fields and removing both click listeners, and it can succeed only once per
 * instance.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import fr.synonia.nrj.R;

public class SignInFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; it becomes null after unbind, which is how a
   * second call is detected.
   */
  private SignInFragment target;

  /**
   * Kept so that unbind can detach the click listener from this button.
   */
  private View signinButtonView;

  private View forgottenPasswordButtonView;

  @UiThread
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.signinButton, "field 'signinButton' and method 'onSigninButtonClicked'");
    target.signinButton = Utils.castView(view, R.id.signinButton, "field 'signinButton'", AppCompatButton.class);
    signinButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start two
    // sign-in requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSigninButtonClicked(clickedView);
      }
    });
    target.mailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.mail_text_input_layout, "field 'mailTextInputLayout'", TextInputLayout.class);
    target.mailEditText = Utils.findRequiredViewAsType(source, R.id.mail_edit_text, "field 'mailEditText'", EditText.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'passwordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.signinForgottenPasswordButton, "field 'signinForgottenPasswordButton' and method 'onSigninForgottenPasswordButtonClicked'");
    target.signinForgottenPasswordButton = Utils.castView(view, R.id.signinForgottenPasswordButton, "field 'signinForgottenPasswordButton'", AppCompatButton.class);
    forgottenPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSigninForgottenPasswordButtonClicked(clickedView);
      }
    });
    // This is the only optional lookup, a plain findViewById, so progressBar is null when the
    // layout lacks the view.
    target.progressBar = source.findViewById(R.id.activityIndicator);
    target.bottomPadding = Utils.findRequiredView(source, R.id.bottomPadding, "field 'bottomPadding'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInFragment target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signinButton = null;
    target.mailTextInputLayout = null;
    target.mailEditText = null;
    target.passwordTextInputLayout = null;
    target.passwordEditText = null;
    target.signinForgottenPasswordButton = null;
    target.progressBar = null;
    target.bottomPadding = null;

    signinButtonView.setOnClickListener(null);
    signinButtonView = null;
    forgottenPasswordButtonView.setOnClickListener(null);
    forgottenPasswordButtonView = null;
  }
}
