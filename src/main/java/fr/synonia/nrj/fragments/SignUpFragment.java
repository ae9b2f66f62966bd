/*
 * Runs the account sign-up screen: it collects profile fields, checks them live, enables the
 * submit button only when every required field passes, and posts the form as JSON to the
 * account-creation endpoint through Retrofit. onViewCreated registers this instance as the focus,
 * text and checked listener on the fields, and wires a gender popup, a birthdate picker, a country
 * selector activity and a Facebook login button that prefills fields. onFocusChange records
 * focusedView, which onTextChanged uses so that only the field being typed in is re-checked. A
 * successful response stores the profile in SharedUtils and posts CreateAccountSuccessEvent; a
 * failure shows a dialog, clears the stored tokens and logs out of Facebook.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.CountrySelectorActivity;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.CreateAccountSuccessEvent;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.CountryUtil;
import fr.synonia.nrj.utils.DeviceUtils;
import fr.synonia.nrj.utils.EncryptUtils;
import fr.synonia.nrj.utils.KeyboardUtils;
import fr.synonia.nrj.utils.LayoutAnimationUtils;
import fr.synonia.nrj.utils.NetworkUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import retrofit2.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements the date, focus, text and checked listener interfaces so that one instance can serve
 * as the shared listener for every form field; each callback therefore works out which field is
 * involved from focusedView or its arguments.
 */
public class SignUpFragment extends AbstractFragment
        implements DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    /**
     * Progress indicator, hidden in onViewCreated, shown when a request starts and hidden again at
     * the start of both request callbacks.
     */
    @BindView(R.id.activityIndicator)
    @Nullable
    View progressBar;
    @BindView(R.id.signupFacebookConnect)
    LoginButton loginButton;
    @BindView(R.id.signupFormLayout)
    View signupFormLayout;
    @BindView(R.id.bottomPadding)
    View bottomPadding;

    @BindView(R.id.mail_text_input_layout)
    TextInputLayout mailTextInputLayout;
    @BindView(R.id.mail_edit_text)
    EditText mailEditText;

    @BindView(R.id.password_text_input_layout)
    TextInputLayout passwordTextInputLayout;
    @BindView(R.id.password_edit_text)
    EditText passwordEditText;

    @BindView(R.id.first_name_text_input_layout)
    TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.first_name_edit_text)
    EditText firstNameEditText;

    @BindView(R.id.last_name_text_input_layout)
    TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.last_name_edit_text)
    EditText lastNameEditText;

    @BindView(R.id.gender_text_input_layout)
    TextInputLayout genderTextInputLayout;
    @BindView(R.id.gender_edit_text)
    EditText genderEditText;
    /**
     * Two display labels, index 0 for male and index 1 for female, filled in onViewCreated. Both
     * the gender popup and the Facebook prefill index into it, so it must be set before either can
     * run.
     */
    private String[] genderOptions;

    @BindView(R.id.birthdate_text_input_layout)
    TextInputLayout birthdateTextInputLayout;
    @BindView(R.id.birthdate_edit_text)
    EditText birthdateEditText;

    @BindView(R.id.postal_code_text_input_layout)
    TextInputLayout zipCodeTextInputLayout;
    @BindView(R.id.postal_code_edit_text)
    EditText zipCodeEditText;

    @BindView(R.id.country_text_input_layout)
    TextInputLayout countryTextInputLayout;
    @BindView(R.id.country_edit_text)
    EditText countryEditText;

    @BindView(R.id.phone_text_input_layout)
    TextInputLayout phoneTextInputLayout;
    @BindView(R.id.phone_edit_text)
    EditText phoneEditText;

    @BindView(R.id.mail_nrj_check_box)
    CheckBox mailNRJCheckBox;

    @BindView(R.id.mail_partner_check_box)
    CheckBox mailPartnerCheckBox;

    @BindView(R.id.join_game_switch)
    SwitchCompat joinGameSwitch;

    @BindView(R.id.street_text_input_layout)
    TextInputLayout streetTextInputLayout;
    @BindView(R.id.street_edit_text)
    EditText streetEditText;

    @BindView(R.id.city_text_input_layout)
    TextInputLayout cityTextInputLayout;
    @BindView(R.id.city_edit_text)
    EditText cityEditText;

    @BindView(R.id.signupButton)
    AppCompatButton signupButton;

    @BindView(R.id.cguTextView)
    TextView cguTextView;

    @BindView(R.id.signupCGUCheckBox)
    CheckBox signupCGUCheckBox;

    @BindView(R.id.layout_address)
    LinearLayout layoutAddress;

    /**
     * Created in onCreate and fed every activity result in onActivityResult; the Facebook login
     * button reports its outcome through it.
     */
    private CallbackManager callbackManager;

    /**
     * The view that most recently gained or lost focus; it is updated on both events.
     * onTextChanged, hideKeyboard and onDestroy all read it, and it stays null until the first
     * focus change.
     */
    private View focusedView = null;


    /* *************** */
    /*  PUBLIC METHODS */
    /* *************** */

    public static SignUpFragment newInstance() {
        // Attaches an empty argument Bundle, so getArguments() returns non-null even though
        // nothing is read from it.
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /* *************** */
    /* PRIVATE METHODS */
    /* *************** */

    private void updateSignupButton() {
        // Starts from the terms checkbox and clears the flag on the first field that fails
        // isFieldValid. Street and city are checked only while the game switch is on, and the
        // phone field is never checked. Example: terms ticked, every field filled and a
        // 5-character password leaves enable false.
        boolean enable = signupCGUCheckBox.isChecked();
        if (!isFieldValid(mailEditText)) {
            enable = false;
        }
        if (!isFieldValid(passwordEditText)) {
            enable = false;
        }
        if (!isFieldValid(lastNameEditText)) {
            enable = false;
        }
        if (!isFieldValid(firstNameEditText)) {
            enable = false;
        }
        if (!isFieldValid(genderEditText)) {
            enable = false;
        }
        if (!isFieldValid(birthdateEditText)) {
            enable = false;
        }
        if (!isFieldValid(zipCodeEditText)) {
            enable = false;
        }
        if (!isFieldValid(countryEditText)) {
            enable = false;
        }

        if (joinGameSwitch.isChecked()) {
            if (!isFieldValid(streetEditText)) {
                enable = false;
            }

            if (!isFieldValid(cityEditText)) {
                enable = false;
            }
        }

        signupButton.setEnabled(enable);
        // On API 21 exactly, the enabled state alone does not change the button colour here, so a
        // tint is set by hand. A ColorStateList with a single empty state array matches every
        // state: primary when enabled, flat grey when disabled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (enable) {
                ColorStateList colorState = new ColorStateList(new int[][]{new int[0]}, new int[]{ContextCompat.getColor(requireActivity(), R.color.primary)});
                ViewCompat.setBackgroundTintList(signupButton, colorState);
            } else {
                ColorStateList colorState = new ColorStateList(new int[][]{new int[0]}, new int[]{0xFFC8C8C8});
                ViewCompat.setBackgroundTintList(signupButton, colorState);
            }
        }
    }

    /**
     * Returns true when the field has an error, which is the reverse of isFieldValid. It also
     * paints the field through setErrorState, so an empty first name returns true and shows the
     * generic form error.
     */
    private boolean validateField(EditText field) {
        boolean error = !isFieldValid(field);
        setErrorState(field, error);
        return error;
    }

    /**
     * Does nothing until some view has taken focus. Clearing focus first also raises a focus-loss
     * event, which runs onFocusChange and validates that field.
     */
    private void hideKeyboard() {
        if (null != focusedView) {
            focusedView.clearFocus();
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Sends the analytics click for signing up without Facebook before any validation, so the
     * click is counted even when the form is rejected.
     */
    @OnClick(R.id.signupButton)
    public void onSignupButtonClicked(View view) {
        Tag.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .sendClick(getString(R.string.NRJClickActionAccountSignUpWithoutFacebook));

        createAccount();
    }

    /**
     * Aborts if validateForm fails, which leaves the errors visible. While offline it shows a
     * dialog whose Retry calls this method again, so the form is re-validated on every attempt.
     * Otherwise it builds two JSON objects from the fields and sends them.
     */
    private void createAccount() {
        if (!validateForm()) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                    .title(R.string.error_title)
                    .content(R.string.error_network)
                    .positiveText(R.string.action_retry)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> createAccount());
            // Showing a dialog can throw when the host activity is no longer in a state to display
            // it; the exception is swallowed so the method still returns normally.
            try {
                builder.show();
            } catch (Exception e) {
                // ignore
            }
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // params wraps the credentials under an "account" key, while accountDetail holds the
        // profile fields flat; the request sends both as strings.
        JSONObject params = new JSONObject();
        JSONObject accountDetail = new JSONObject();


        try {
            accountDetail.put("gender", genderEditText.getText().toString());
            accountDetail.put("birthdate", birthdateEditText.getText().toString());
            accountDetail.put("zipcode", zipCodeEditText.getText().toString());
            // The field holds a country display name, as chosen in the selector or taken from the
            // locale, and CountryUtil converts it to an ISO 3 code for the request.
            accountDetail.put("country", CountryUtil.getCountryISO3(countryEditText.getText().toString()));
            // Phone, address and city are sent as empty strings when blank, so their keys are
            // always present in the profile object.
            if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                accountDetail.put("phonenumber", phoneEditText.getText().toString());
            } else {
                accountDetail.put("phonenumber", "");
            }
            if (!TextUtils.isEmpty(streetEditText.getText().toString())) {
                accountDetail.put("address", streetEditText.getText().toString());
            } else {
                accountDetail.put("address", "");
            }
            if (!TextUtils.isEmpty(cityEditText.getText().toString())) {
                accountDetail.put("city", cityEditText.getText().toString());
            } else {
                accountDetail.put("city", "");
            }
            accountDetail.put("game", joinGameSwitch.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject mailObject = new JSONObject();

        // The same device UUID is sent as device_id and is also the input to the digest.
        String deviceId = DeviceUtils.getUUID(requireActivity());
        try {
            mailObject.put("email", mailEditText.getText().toString());
            mailObject.put("password", passwordEditText.getText().toString());
            mailObject.put("last_name", lastNameEditText.getText().toString());
            mailObject.put("first_name", firstNameEditText.getText().toString());
            mailObject.put("device_id", deviceId);
            // digest is the MD5 of the configured API key string with the device id appended,
            // computed on each request.
            mailObject.put("digest", EncryptUtils.md5(getString(R.string.mts_api_key) + deviceId));
            mailObject.put("origin", getString(R.string.mts_app_name));

            // The newsletter keys are added only when their box is ticked; an unticked box leaves
            // the key out entirely rather than sending false.
            if (mailNRJCheckBox.isChecked()) {
                mailObject.put("nrj_newsletter", true);
            }
            if (mailPartnerCheckBox.isChecked()) {
                mailObject.put("partners_newsletter", true);
            }

            params.putOpt("account", mailObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The API client is rebuilt on every submission from the configured base URL.
        MTSAPI api = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));

        // The version header is sent only when the configured number is 2 or more. For example, a
        // configured 1 gives null and 3 gives 3.
        Integer wsVersion = getResources().getInteger(R.integer.ws_version_number) >= 2 ? Integer.valueOf(getResources().getInteger(R.integer.ws_version_number)) : null;
        Call<UserAccountResponse> call = api.createAccount(getString(R.string.url_path_lang),
                wsVersion,
                DeviceUtils.getUUID(getActivity()),
                params.toString(),
                accountDetail.toString()
        );


        // Both callbacks hide the progress bar first and then stop if the fragment has been
        // detached, because requireActivity() would throw after that.
        CustomRetrofitCallBack customRCB = new CustomRetrofitCallBack<UserAccountResponse>() {
            @Override
            public void onResponse(@Nullable UserAccountResponse userAccountResponse) {
                progressBar.setVisibility(View.GONE);
                // The screen may have been left while the request ran.
                if (!isAdded()) {
                    return;
                }

                // A null body ends the flow silently: nothing is stored and no dialog is shown.
                if (userAccountResponse != null) {

                    SharedUtils shared = SharedUtils.getInstance(requireActivity());

                    // These values are read from the form when the response arrives, not when it
                    // was submitted.
                    shared.setEmail(mailEditText.getText().toString());
                    shared.setToken(userAccountResponse.getToken());
                    shared.setAccountStatus(userAccountResponse.getAccount().getStatus());
                    shared.setLastName(lastNameEditText.getText().toString());
                    shared.setFirstName(firstNameEditText.getText().toString());
                    shared.setBirthdate(birthdateEditText.getText().toString());
                    shared.setGender(genderEditText.getText().toString());
                    shared.setZipCode(zipCodeEditText.getText().toString());
                    shared.setCountry(countryEditText.getText().toString());
                    // Phone is stored only when non-empty, while street and city are stored even
                    // when blank.
                    if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                        shared.setPhone(phoneEditText.getText().toString());
                    }
                    shared.setStreet(streetEditText.getText().toString());
                    shared.setCity(cityEditText.getText().toString());
                    shared.setMailNrj(mailNRJCheckBox.isChecked());
                    shared.setMailPartners(mailPartnerCheckBox.isChecked());
                    shared.setGame(joinGameSwitch.isChecked());

                    // The hash is derived from the email just stored; when it comes back null, the
                    // analytics ids are not set.
                    String hashMail = StringUtils.dmpHashMail(shared.getEmail());
                    if (hashMail != null) {
                        ADBMobileService.setDpidAndDpuuid("54160", hashMail);
                    }

                    // Runs after the token and email are stored, so the analytics user id reflects
                    // the new account.
                    Tag.updateUserId(requireContext());

                    // Pressing OK posts CreateAccountSuccessEvent on the application event bus.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                            .title(R.string.signup_sent)
                            .content(R.string.signup_sent_content)
                            .positiveText(android.R.string.ok)
                            .onPositive((dialog, which) -> BaseApplication.Companion.getEventBus()
                                    .post(new CreateAccountSuccessEvent()))
                            .onNegative((dialog, which) -> {
                                BaseApplication.Companion.getEventBus()
                                        .post(new CreateAccountSuccessEvent());
                                dialog.dismiss();
                            });
                    try {
                        builder.show();
                    } catch (Exception e) {
                        // ignore
                    }

                }

            }

            @Override
            public void onFail(@NotNull Object response, @NotNull String error) {
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                // A request that got no answer fails with a Throwable instead of a Response.
                Response jsonresponse = response instanceof Response ? (Response) response : null;
                // Stays null when there is no Response, when the error body cannot be read, or
                // when Gson cannot parse it; each of these cases leads to the retry dialog below.
                UserAccountResponse userAccountResponse = null;
                try {
                    if (jsonresponse != null)
                        userAccountResponse = new Gson().fromJson(jsonresponse.errorBody().string(), UserAccountResponse.class);
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext());

                // When the error body parsed with an account, a status of 0 selects the
                // account-exists message and any other status selects the generic message, with
                // only an OK button. Otherwise a Retry button calls createAccount again.
                if (userAccountResponse != null && userAccountResponse.getAccount() != null) {
                    builder.title(R.string.account_create_error)
                            .content(userAccountResponse.getAccount().getStatus() == 0
                                    ? R.string.account_create_error_exists : R.string.account_create_content)
                            .positiveText(android.R.string.ok);
                } else {
                    builder.title(R.string.account_create_error)
                            .content(R.string.account_create_content)
                            .positiveText(R.string.action_retry)
                            .negativeText(R.string.cancel)
                            .onPositive((dialog, which) -> createAccount());
                }

                try {
                    builder.show();
                } catch (Exception e) {
                    // ignore
                }
                // Runs for every failure, after the dialog is shown: the API and Facebook tokens
                // are cleared and the Facebook session is logged out, so a Facebook-prefilled
                // attempt starts over.
                SharedUtils.getInstance(requireActivity()).setToken(null);
                SharedUtils.getInstance(requireActivity()).setFacebookToken(null);
                LoginManager.getInstance().logOut();

            }
        };
        // The call is enqueued through DefaultProxyApiKt, which routes its outcome to customRCB's
        // onResponse or onFail.
        DefaultProxyApiKt.responseAPiWithCallback(call,customRCB);

      // The page tag is sent right after the call is dispatched, without waiting for the result.
      Tag tag  = Tag.create().setLevel2(R.integer.NRJLevelAccount)
                .setPage(R.string.NRJPageAccountSignUp);

        if (genderEditText.getText().length() > 0) {
            // Form slot 1 is "1" when the gender text equals the male label and "2" for any other
            // non-empty text.
            tag.setCustomForm(1, genderEditText.getText().toString().equals(getString(R.string.gender_male)) ? "1" : "2");
        }
        if (birthdateEditText.getText().length() > 0) {
            // Form slot 2 is the birthdate without dashes, so "1990-05-07" becomes "19900507".
            tag.setCustomForm(2, birthdateEditText.getText().toString().replace("-", ""));
        }

        tag.send();
    }

    /**
     * Empty text always fails. The email field must also match the platform email pattern, and the
     * password must be at least 6 characters, so "abc12" fails and "abc123" passes. Every other
     * field only needs to be non-empty.
     */
    private boolean isFieldValid(EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }

        // The views are compared by identity, so only these exact bound fields get the stricter
        // rules.
        if (editText.equals(mailEditText)) {
            return Patterns.EMAIL_ADDRESS.matcher(mailEditText.getText().toString()).matches();
        }

        if (editText.equals(passwordEditText)) {
            return passwordEditText.getText().length() >= 6;
        }

        return true;
    }

    /**
     * Any EditText gets the error or normal text colour and a selected state that can drive its
     * background. Only fields with a TextInputLayout in the chain below also get an error message,
     * so the phone field changes colour only.
     */
    private void setErrorState(View view, boolean error) {
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(ContextCompat.getColor(requireActivity(), error ? R.color.form_error_color : R.color.form_color));
            view.setSelected(error);
        }

        // Fields are matched by view id. Email and password have their own messages, and every
        // other listed field shares the generic form error.
        if (view.getId() == mailEditText.getId()) {
            mailTextInputLayout.setErrorEnabled(error);
            mailTextInputLayout.setError(error ? getString(R.string.error_email) : null);
        } else if (view.getId() == passwordEditText.getId()) {
            passwordTextInputLayout.setErrorEnabled(error);
            passwordTextInputLayout.setError(error ? getString(R.string.error_password) : null);
        } else if (view.getId() == lastNameEditText.getId()) {
            lastNameTextInputLayout.setErrorEnabled(error);
            lastNameTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == firstNameEditText.getId()) {
            firstNameTextInputLayout.setErrorEnabled(error);
            firstNameTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == genderEditText.getId()) {
            genderTextInputLayout.setErrorEnabled(error);
            genderTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == birthdateEditText.getId()) {
            birthdateTextInputLayout.setErrorEnabled(error);
            birthdateTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == zipCodeEditText.getId()) {
            zipCodeTextInputLayout.setErrorEnabled(error);
            zipCodeTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == countryEditText.getId()) {
            countryTextInputLayout.setErrorEnabled(error);
            countryTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == streetEditText.getId()) {
            streetTextInputLayout.setErrorEnabled(error);
            streetTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        } else if (view.getId() == cityEditText.getId()) {
            cityTextInputLayout.setErrorEnabled(error);
            cityTextInputLayout.setError(error ? getString(R.string.error_generic_form) : null);
        }

        // Requests a new layout because showing or clearing an error line changes the height of
        // the form.
        signupFormLayout.requestLayout();

    }

    /**
     * Applies the same rules as isFieldValid to the required fields, but marks every field instead
     * of stopping at the first failure, so all errors appear at once. It does not check the terms
     * box, which only gates the button.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = mailEditText.getText().toString();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setErrorState(mailEditText, true);
            valid = false;
        } else {
            setErrorState(mailEditText, false);
        }

        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            setErrorState(passwordEditText, true);
            valid = false;
        } else {
            setErrorState(passwordEditText, false);
        }

        if (TextUtils.isEmpty(firstNameEditText.getText().toString())) {
            setErrorState(firstNameEditText, true);
            valid = false;
        } else {
            setErrorState(firstNameEditText, false);
        }

        if (TextUtils.isEmpty(lastNameEditText.getText().toString())) {
            setErrorState(lastNameEditText, true);
            valid = false;
        } else {
            setErrorState(lastNameEditText, false);
        }

        if (TextUtils.isEmpty(genderEditText.getText().toString())) {
            setErrorState(genderEditText, true);
            valid = false;
        } else {
            setErrorState(genderEditText, false);
        }

        if (TextUtils.isEmpty(birthdateEditText.getText().toString())) {
            setErrorState(birthdateEditText, true);
            valid = false;
        } else {
            setErrorState(birthdateEditText, false);
        }

        if (TextUtils.isEmpty(zipCodeEditText.getText().toString())) {
            setErrorState(zipCodeEditText, true);
            valid = false;
        } else {
            setErrorState(zipCodeEditText, false);
        }

        if (TextUtils.isEmpty(countryEditText.getText().toString())) {
            setErrorState(countryEditText, true);
            valid = false;
        } else {
            setErrorState(countryEditText, false);
        }

        // Runs on every submit, between the required-field checks and the address checks, whether
        // or not the form is valid.
        hideKeyboard();

        // Street and city are required only while the game switch is on; when it is off they keep
        // whatever error state they last had.
        if (joinGameSwitch.isChecked()) {

            if (TextUtils.isEmpty(streetEditText.getText().toString())) {
                setErrorState(streetEditText, true);
                valid = false;
            } else {
                setErrorState(streetEditText, false);
            }

            if (TextUtils.isEmpty(cityEditText.getText().toString())) {
                setErrorState(cityEditText, true);
                valid = false;
            } else {
                setErrorState(cityEditText, false);
            }
        }

        return valid;
    }


    /* ********* */
    /* LISTENERS */
    /* ********* */


    /* TEXT WATCHER */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    /**
     * One watcher serves every field, so the changed text s is ignored and focusedView decides
     * which field is re-checked. The button is refreshed first, and then the focused field's error
     * appears or clears as the user types; the first character of a password already shows the
     * length error.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null != focusedView && focusedView instanceof EditText) {
            updateSignupButton();

            validateField((EditText) focusedView);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // do nothing
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout resource that AbstractFragment inflates for this screen.
        return R.layout.fragment_signup;
    }


    /* FRAGMENT CALLBACKS */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the view exists so it is ready when onViewCreated registers the login
        // callback.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sends the sign-up page view each time the view is created.
        Tag.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .setPage(R.string.NRJPageAccountSignUp)
                .send();

        // The bottom padding view is shown while the soft keyboard is open and hidden when it
        // closes.
        KeyboardUtils.addKeyboardToggleListener(getActivity(),
                keyboardListener = b -> bottomPadding.setVisibility(b ? View.VISIBLE : View.GONE));

        // Replaces the bar's indeterminate drawable with a tinted circular one. The bound view is
        // cast to ProgressBar here, so the layout must bind a ProgressBar to that id.
        IndeterminateCircularProgressDrawable progress = new IndeterminateCircularProgressDrawable(requireActivity());
        progress.setTint(ContextCompat.getColor(requireActivity(), R.color.activity_indicator_splash));
        ((ProgressBar) progressBar).setIndeterminateDrawable(progress);

        progressBar.setVisibility(View.GONE);

        // facebook

        loginButton.setBackgroundResource(R.drawable.facebook_button);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        loginButton.setCompoundDrawablePadding(0);

        // Converts dp to pixels: with a density of 2.0 the start padding of 32 becomes 64 px and
        // the vertical padding of 8 becomes 16 px.
        float scale = requireActivity().getResources().getDisplayMetrics().density;

        loginButton.setPadding((int) (32 * scale), (int) (8 * scale), 0, (int) (8 * scale));
        loginButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        loginButton.setReadPermissions("public_profile, email");

        // If using in a fragment
        loginButton.setFragment(this);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Records the Facebook sign-up click only after the login succeeds.
                Tag.create()
                        .setLevel2(R.integer.NRJLevelAccount)
                        .sendClick(getString(R.string.NRJClickActionAccountSignUpWithFacebook));
                final AccessToken accessToken = loginResult.getAccessToken();

                // Prefills the form from the Graph "me" response. getString throws when a key is
                // absent, so fields are filled in order (email, last name, first name, gender) and
                // a missing key skips all that follow it. The email is saved to SharedUtils even
                // if it is empty.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                    if (object == null) {
                        return;
                    }
                    try {
                        String email = object.getString("email");
                        SharedUtils.getInstance(getActivity()).setEmail(email);
                        if (!TextUtils.isEmpty(email)) {
                            mailEditText.setText(email);
                        }

                        String surname = object.getString("last_name");
                        if (!TextUtils.isEmpty(surname)) {
                            lastNameEditText.setText(surname);
                        }

                        String firstName = object.getString("first_name");
                        if (!TextUtils.isEmpty(firstName)) {
                            firstNameEditText.setText(firstName);
                        }

                        String gender = object.getString("gender");
                        if (!TextUtils.isEmpty(gender)) {
                            // Any gender value other than "male" selects the second option.
                            if (gender.equals("male")) {
                                genderEditText.setText(genderOptions[0]);
                            } else {
                                genderEditText.setText(genderOptions[1]);
                            }
                        }
                    } catch (JSONException e) {
                        // ignore
                    }

                });

                // We set parameters to the GraphRequest using a Bundle
                Bundle parametres = new Bundle();
                // The Graph response contains only the fields listed here, so every key read in
                // the callback above must also appear in this list.
                parametres.putString("fields", "email,birthday,first_name,last_name,gender");

                request.setParameters(parametres);
                request.executeAsync();//To execute the GraphRequest
            }

            @Override
            public void onCancel() {
                //Nothing to do
            }

            @Override
            public void onError(FacebookException error) {
                // A Facebook login error shows a dialog with only an OK button; a cancelled login
                // does nothing.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity())
                        .title(R.string.facebook_connect_error)
                        .content(R.string.facebook_connect_content)
                        .positiveText(android.R.string.ok);
                try {
                    builder.show();
                } catch (Exception e) {
                    // ignore
                }
            }

        });

        // The terms checkbox refreshes the button when toggled. The text fields share the focus
        // and text listeners, while gender, birthdate and country get only the focus listener
        // here, since their values are set by a popup, a date picker or the country selector.
        signupCGUCheckBox.setOnCheckedChangeListener(this);
        signupCGUCheckBox.setOnFocusChangeListener(this);
        mailEditText.setOnFocusChangeListener(this);
        mailEditText.addTextChangedListener(this);

        passwordEditText.setOnFocusChangeListener(this);
        passwordEditText.addTextChangedListener(this);

        lastNameEditText.setOnFocusChangeListener(this);
        lastNameEditText.addTextChangedListener(this);

        firstNameEditText.setOnFocusChangeListener(this);
        firstNameEditText.addTextChangedListener(this);

        zipCodeEditText.setOnFocusChangeListener(this);
        zipCodeEditText.addTextChangedListener(this);

        phoneEditText.setOnFocusChangeListener(this);
        phoneEditText.addTextChangedListener(this);

        streetEditText.setOnFocusChangeListener(this);
        streetEditText.addTextChangedListener(this);

        cityEditText.setOnFocusChangeListener(this);
        cityEditText.addTextChangedListener(this);

        // Labels come from resources, so the male check in createAccount matches index 0 in any
        // locale.
        genderOptions = new String[]{getString(R.string.gender_male), getString(R.string.gender_female) };

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, genderOptions);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAdapter(arrayAdapter);
        listPopupWindow.setAnchorView(genderEditText);
        listPopupWindow.setModal(true);
        // Choosing an item writes the text, clears any gender error and refreshes the button. The
        // gender field has no text watcher attached.
        listPopupWindow.setOnItemClickListener((parent, view12, position, id) -> {
            // position indexes genderOptions directly because the adapter was built from the same
            // array.
            String item = genderOptions[position];
            genderEditText.setText(item);
            genderTextInputLayout.setError(null);
            updateSignupButton();
            listPopupWindow.dismiss();
        });

        // Tapping the gender field opens the popup, and tapping it again while the popup is
        // showing closes it.
        genderEditText.setOnClickListener(view12 -> {
            if (!listPopupWindow.isShowing()) {
                listPopupWindow.show();
            } else {
                listPopupWindow.dismiss();
            }
        });
        genderEditText.setOnFocusChangeListener(this);

        birthdateEditText.setOnClickListener(view13 -> {
            hideKeyboard();
            // The default and latest selectable date is 31 December of the previous year: the
            // month is set to 11 because Calendar months start at 0, so in year Y the newest
            // allowed birthdate is 31 Dec Y−1.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.YEAR, -1);
            now.set(Calendar.MONTH, 11);
            now.set(Calendar.DAY_OF_MONTH, 31);
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    SignUpFragment.this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setMaxDate(now);
            dpd.setThemeDark(false);
            dpd.setAccentColor(ContextCompat.getColor(requireContext(), R.color.accent));
            dpd.showYearPickerFirst(true);
            // The picker closes when the activity pauses instead of surviving the pause.
            dpd.dismissOnPause(true);
            dpd.setTitle(getString(R.string.signup_hint_birthdate));
            // The picker is shown through the activity's platform FragmentManager, not this
            // fragment's child manager.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        });
        birthdateEditText.setOnFocusChangeListener(this);

        // by default, select language country
        String country = Locale.getDefault().getDisplayCountry();
        if (CountryUtil.getCountries().contains(country)) {
            countryEditText.setText(country);
        }
        // Request code 1 matches the check in onActivityResult, which expects result code 2 and a
        // "country_name" extra.
        countryEditText.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), CountrySelectorActivity.class), 1));
        countryEditText.setOnFocusChangeListener(this);


        // Animates the address block open or closed; the button is refreshed on the next text
        // change or checkbox toggle.
        joinGameSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LayoutAnimationUtils.expand(layoutAddress);
            } else {
                LayoutAnimationUtils.collapse(layoutAddress);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves a breadcrumb in crash reports each time the screen resumes.
        FirebaseCrashlytics.getInstance().log(SignUpFragment.class.getSimpleName());
        ADBMobileService.getmInstance().setScreenName("Inscription");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the Facebook callback manager first, which is how the
        // login button receives its result, before the country check below.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only request 1 with result 2 updates the country, and an empty name leaves the current
        // value unchanged.
        if (requestCode == 1) {
            if (resultCode == 2) {
                String country = data.getStringExtra("country_name");
                if (!TextUtils.isEmpty(country)) {
                    countryEditText.setText(country);
                }
            }
        }
    }

    @OnClick(R.id.signupCGUCheckBox)
    public void onCGUClicked(View view) {
        // The activity, not this fragment, starts the terms screen with request 6766, so that
        // result goes to the activity. The click also toggles the checkbox, which runs
        // onCheckedChanged.
        Intent intent = new Intent(requireActivity(), InformationsActivity.class);
        requireActivity().startActivityForResult(intent,6766);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        hideKeyboard();

        birthdateEditText.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
        birthdateTextInputLayout.setError(null);
        Tag.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .setPage(R.string.NRJPageAccountSignUp)
                .setCustomForm(2, String.format(Locale.getDefault(), "%d%02d%02d", year, monthOfYear + 1, dayOfMonth ))
                .send();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear + 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateSignupButton();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard through the last focused view's window token before the fragment is
        // destroyed.
        if (null != focusedView) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSignupButton();
    }

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // focusedView changes on both gaining and losing focus. Validation runs only on loss and
        // only for EditText fields, so the terms checkbox becomes focusedView without being
        // checked, and onTextChanged then ignores it.
        focusedView = v;
        if (!hasFocus) {
            if (v instanceof EditText) {
                validateField((EditText) v);
            }
        }

    }
}
