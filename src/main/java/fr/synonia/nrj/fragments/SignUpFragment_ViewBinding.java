/*
 * Binds the sign-up screen's views into SignUpFragment's fields. The constructor looks up each id
 * under the inflated source view, casts it and assigns it. It also wires the sign-up button and
 * the terms text view to the fragment's click handlers, and keeps those two views so unbind can
 * detach their listeners later. unbind must be called only once; after it, the fragment's view
 * fields are null and the binding holds no reference to the fragment.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;

import fr.synonia.nrj.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private SignUpFragment target;

  /**
   * Kept only so unbind can remove the click listener installed on the sign-up button.
   */
  private View signupButtonView;

  /**
   * Same role as signupButtonView, for the view with id cguTextView.
   */
  private View cguLinkView;

  @UiThread
  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    this.target = target;

    // Reused for the two views that need both a field and a click handler.
    View view;
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.signupFacebookConnect, "field 'loginButton'", LoginButton.class);
    // Assigned as a plain View with no cast, so any view type with this id is accepted.
    target.signupFormLayout = Utils.findRequiredView(source, R.id.signupFormLayout, "field 'signupFormLayout'");
    target.mailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.mail_text_input_layout, "field 'mailTextInputLayout'", TextInputLayout.class);
    target.mailEditText = Utils.findRequiredViewAsType(source, R.id.mail_edit_text, "field 'mailEditText'", EditText.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'passwordEditText'", EditText.class);
    target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.last_name_text_input_layout, "field 'lastNameTextInputLayout'", TextInputLayout.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name_edit_text, "field 'lastNameEditText'", EditText.class);
    target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.first_name_text_input_layout, "field 'firstNameTextInputLayout'", TextInputLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_edit_text, "field 'firstNameEditText'", EditText.class);
    target.genderTextInputLayout = Utils.findRequiredViewAsType(source, R.id.gender_text_input_layout, "field 'genderTextInputLayout'", TextInputLayout.class);
    target.genderEditText = Utils.findRequiredViewAsType(source, R.id.gender_edit_text, "field 'genderEditText'", EditText.class);
    target.birthdateTextInputLayout = Utils.findRequiredViewAsType(source, R.id.birthdate_text_input_layout, "field 'birthdateTextInputLayout'", TextInputLayout.class);
    target.birthdateEditText = Utils.findRequiredViewAsType(source, R.id.birthdate_edit_text, "field 'birthdateEditText'", EditText.class);
    target.zipCodeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.postal_code_text_input_layout, "field 'zipCodeTextInputLayout'", TextInputLayout.class);
    target.zipCodeEditText = Utils.findRequiredViewAsType(source, R.id.postal_code_edit_text, "field 'zipCodeEditText'", EditText.class);
    target.countryTextInputLayout = Utils.findRequiredViewAsType(source, R.id.country_text_input_layout, "field 'countryTextInputLayout'", TextInputLayout.class);
    target.countryEditText = Utils.findRequiredViewAsType(source, R.id.country_edit_text, "field 'countryEditText'", EditText.class);
    target.signupCGUCheckBox = Utils.findRequiredViewAsType(source, R.id.signupCGUCheckBox, "field 'signupCGUCheckBox'", CheckBox.class);
    target.joinGameSwitch = Utils.findRequiredViewAsType(source, R.id.join_game_switch, "field 'joinGameSwitch'", SwitchCompat.class);
    target.mailNRJCheckBox = Utils.findRequiredViewAsType(source, R.id.mail_nrj_check_box, "field 'mailNRJCheckBox'", CheckBox.class);
    target.mailPartnerCheckBox = Utils.findRequiredViewAsType(source, R.id.mail_partner_check_box, "field 'mailPartnerCheckBox'", CheckBox.class);
    target.layoutAddress = Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'layoutAddress'", LinearLayout.class);
    target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.phone_text_input_layout, "field 'phoneTextInputLayout'", TextInputLayout.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phone_edit_text, "field 'phoneEditText'", EditText.class);
    target.streetTextInputLayout = Utils.findRequiredViewAsType(source, R.id.street_text_input_layout, "field 'streetTextInputLayout'", TextInputLayout.class);
    target.streetEditText = Utils.findRequiredViewAsType(source, R.id.street_edit_text, "field 'streetEditText'", EditText.class);
    target.cityTextInputLayout = Utils.findRequiredViewAsType(source, R.id.city_text_input_layout, "field 'cityTextInputLayout'", TextInputLayout.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.city_edit_text, "field 'cityEditText'", EditText.class);
    // The description names both the field and the method, so a failure message says which binding
    // needed the view.
    view = Utils.findRequiredView(source, R.id.signupButton, "field 'signupButton' and method 'onSignupButtonClicked'");
    // castView checks the view already found against AppCompatButton instead of searching the
    // hierarchy again.
    target.signupButton = Utils.castView(view, R.id.signupButton, "field 'signupButton'", AppCompatButton.class);
    signupButtonView = view;
    // The debouncing listener drops further clicks until the main thread has moved past the
    // current one, so a quick double tap reaches onSignupButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSignupButtonClicked(clickedView);
      }
    });
    // Same pattern as the sign-up button: the terms view is found once, cast for the field, kept
    // for unbind and given a debounced listener.
    view = Utils.findRequiredView(source, R.id.cguTextView, "field 'cguTextView' and method 'onCGUClicked'");
    target.cguTextView = Utils.castView(view, R.id.cguTextView, "field 'cguTextView'", TextView.class);
    cguLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCGUClicked(clickedView);
      }
    });
    target.bottomPadding = Utils.findRequiredView(source, R.id.bottomPadding, "field 'bottomPadding'");
    // Unlike the others, this lookup is a plain findViewById. progressBar is null when the layout
    // has no activityIndicator view, and the fragment has to allow for that.
    target.progressBar = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so once unbinding has started any later call fails the check
    // above.
    this.target = null;

    target.loginButton = null;
    target.signupFormLayout = null;
    target.mailTextInputLayout = null;
    target.mailEditText = null;
    target.passwordTextInputLayout = null;
    target.passwordEditText = null;
    target.lastNameTextInputLayout = null;
    target.lastNameEditText = null;
    target.firstNameTextInputLayout = null;
    target.firstNameEditText = null;
    target.genderTextInputLayout = null;
    target.genderEditText = null;
    target.birthdateTextInputLayout = null;
    target.birthdateEditText = null;
    target.zipCodeTextInputLayout = null;
    target.zipCodeEditText = null;
    target.countryTextInputLayout = null;
    target.countryEditText = null;
    target.signupCGUCheckBox = null;
    target.joinGameSwitch = null;
    target.mailNRJCheckBox = null;
    target.mailPartnerCheckBox = null;
    target.layoutAddress = null;
    target.phoneTextInputLayout = null;
    target.phoneEditText = null;
    target.streetTextInputLayout = null;
    target.streetEditText = null;
    target.cityTextInputLayout = null;
    target.cityEditText = null;
    target.signupButton = null;
    target.cguTextView = null;
    target.bottomPadding = null;
    target.progressBar = null;

    // The anonymous listeners capture the fragment, so they are removed from the kept views; left
    // in place, the views would keep the fragment reachable.
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;
    cguLinkView.setOnClickListener(null);
    cguLinkView = null;
  }
}
