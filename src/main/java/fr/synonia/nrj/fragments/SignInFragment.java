/*
 * Presents an email and password sign-in form, checks fields as the user types or leaves them, and
 * on submit posts the credentials to a token endpoint through MTSAPI. Both edit texts share this
 * fragment as text watcher and focus listener, and focusedView remembers the last field whose
 * focus changed so that edits re-validate that field. A token from a successful response is stored
 * in SharedUtils, then a second marketing request fills extra profile data, and a
 * SignInSuccessEvent is posted whether that second call succeeds or fails. When the token request
 * fails, a dialog is chosen from the error body or HTTP status and the stored tokens are cleared.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.ForgottenPasswordClickEvent;
import fr.synonia.nrj.models.events.SignInSuccessEvent;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.DeviceUtils;
import fr.synonia.nrj.utils.EncryptUtils;
import fr.synonia.nrj.utils.NetworkUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import retrofit2.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SignInFragment extends AbstractFragment implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Looked up optionally by the binding rather than as a required view; onViewCreated casts it
     * to ProgressBar to install a tinted indeterminate drawable.
     */
    @BindView(R.id.activityIndicator)
    @Nullable
    View progressBar;
    @BindView(R.id.signinButton)
    AppCompatButton signinButton;
    @BindView(R.id.mail_text_input_layout)
    TextInputLayout mailTextInputLayout;
    @BindView(R.id.mail_edit_text)
    EditText mailEditText;
    @BindView(R.id.password_text_input_layout)
    TextInputLayout passwordTextInputLayout;
    @BindView(R.id.password_edit_text)
    EditText passwordEditText;
    @BindView(R.id.signinForgottenPasswordButton)
    AppCompatButton signinForgottenPasswordButton;
    @BindView(R.id.bottomPadding)
    View bottomPadding;

    /**
     * Last view whose focus changed, recorded on both gaining and losing focus; onTextChanged
     * validates it and onDestroy uses its window token to hide the keyboard. It stays null until
     * the first focus change.
     */
    private View focusedView;


    /**
     * The arguments bundle is set but left empty, and nothing in this fragment reads it.
     */
    public static SignInFragment newInstance() {

        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signin;
    }

    @Override
    public void onDestroy() {
        // Hiding the keyboard is skipped when no field ever changed focus, since there is then no
        // window token to pass.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable uneditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every keystroke in either field, but validates only focusedView, so the field
     * checked is the one that last changed focus, not necessarily the one being edited.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (focusedView != null && focusedView instanceof EditText) {
            validateField((EditText) focusedView);
        }
    }

    /**
     * Validation runs only when focus is lost, so leaving a field shows its error at once. The
     * cast holds because onViewCreated attaches this listener only to the two EditTexts.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {

        focusedView = view;

        if (!focused) {
            validateField((EditText) view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The analytics page tag is sent once per view creation, while onResume sets the screen
        // name on every resume.
        Tag.create().setLevel2(R.integer.NRJLevelAccount).setPage(R.string.NRJPageAccountSignIn).send();

        IndeterminateCircularProgressDrawable coolProgressBar = new IndeterminateCircularProgressDrawable(getActivity());
        coolProgressBar.setTint(ContextCompat.getColor(getActivity(), R.color.activity_indicator_splash));
        ((ProgressBar) progressBar).setIndeterminateDrawable(coolProgressBar);

        // Fix bad set of color to text button
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            // An empty state set matches every state, so this single-entry list gives the
            // forgotten-password button a white tint in all states on API 21.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            ContextCompat.getColor(getActivity(), R.color.white)
                    }
            );

            signinForgottenPasswordButton.setSupportBackgroundTintList(colorStateList);

        }

        // The indicator starts hidden and is shown only while the token request is in flight.
        progressBar.setVisibility(View.GONE);


        // Both fields register this fragment for text and focus events, which is what lets
        // focusedView decide which field gets checked.
        mailEditText.addTextChangedListener(this);
        mailEditText.setOnFocusChangeListener(this);

        passwordEditText.addTextChangedListener(this);
        passwordEditText.setOnFocusChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(SignInFragment.class.getSimpleName());
        ADBMobileService.getmInstance().setScreenName("Connexion");
    }

    /**
     * Validates one field, updates its error display, and sets the sign-in button's enabled state
     * from that field alone; signIn re-checks both fields through validateForm. The email must
     * match Patterns.EMAIL_ADDRESS and the password needs at least 6 characters. Any other
     * EditText counts as valid, and null returns false without touching the button. Example:
     * "abc12" has length 5 and is marked in error, while "abc123" passes.
     */
    private boolean validateField(EditText editText) {

        if (editText == null) {
            return false;
        }

        boolean isValid = false;

        // Empty text leaves isValid false and shows the error whichever field it is.
        if (editText.getText().length() == 0) {
            setFieldError(editText, true);
        } else if (editText.equals(mailEditText)) {

            if (!Patterns.EMAIL_ADDRESS.matcher(mailEditText.getText().toString()).matches()) {

                isValid = false;
                setFieldError(editText, true);
            } else {

                isValid = true;
                setFieldError(editText, false);
            }
        } else if (editText.equals(passwordEditText)) {

            if (passwordEditText.getText().length() < 6) {

                isValid = false;
                setFieldError(editText, true);
            } else {

                isValid = true;
                setFieldError(editText, false);
            }
        } else {

            isValid = true;
            setFieldError(editText, false);
        }

        // Enable signin button if the checked field is valid
        signinButton.setEnabled(isValid);

        // Fix bad set of color on disabled button (on API 21 only !)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            // On API 21 the button tint follows validity, using the primary color when valid and
            // the fixed color integer below otherwise.
            if (isValid) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(getActivity(), R.color.primary)
                        }
                );

                signinButton.setSupportBackgroundTintList(colorStateList);

            } else {

                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                -3618616
                        }
                );

                signinButton.setSupportBackgroundTintList(colorStateList);
            }
        }

        return isValid;

    }

    /**
     * Validates both fields, checks connectivity, shows the spinner, builds the body
     * {"account":{"email","password"}}, and posts it to the token endpoint. Every retry action in
     * the dialogs calls signIn again, so a retry restarts from validation.
     */
    private void signIn() {

        if (!validateForm()) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.error_title)
                    .content(R.string.error_network)
                    .positiveText(R.string.action_retry)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> SignInFragment.this.signIn());

            // Any exception from showing the dialog is swallowed, and the method still returns
            // without sending a request.
            try {
                builder.show();
            } catch (Exception ignored) {

            }

            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        JSONObject obj = new JSONObject();
        JSONObject objAccount = new JSONObject();

        // A JSONException here is only printed; the request is still sent with whatever fields
        // were put.
        try {
            objAccount.put("email", mailEditText.getText().toString());
            objAccount.put("password", passwordEditText.getText().toString());

            obj.putOpt("account", objAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MTSAPI mtsApi = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));

        // The version is sent only when the configured ws_version_number is 2 or more; otherwise
        // null is passed. For example, a configured 1 sends null and a configured 3 sends 3. The
        // value is copied into a final local so the nested callback can reuse it.
        Integer wsVersion = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            wsVersion = getResources().getInteger(R.integer.ws_version_number);
        }

        final Integer finalWsVersion = wsVersion;
        DefaultProxyApiKt.responseAPiWithCallback(
                mtsApi.postGetToken(getString(R.string.url_path_lang), wsVersion, DeviceUtils.getUUID(getActivity()), obj.toString()),
                new CustomRetrofitCallBack<UserAccountResponse>() {
                    @Override
                    public void onResponse(@Nullable UserAccountResponse userAccountResponse) {
                        progressBar.setVisibility(View.GONE);

                        // Success needs a non-null response with a non-empty token. Anything else,
                        // including a null body, shows the retry dialog in the else branch rather
                        // than going through onFail.
                        if (userAccountResponse != null && !TextUtils.isEmpty(userAccountResponse.getToken())) {

                            // Captured as final so the nested marketing callback can write profile
                            // values into the same instance.
                            final SharedUtils utils = SharedUtils.getInstance(getActivity());
                            utils.setToken(userAccountResponse.getToken());
                            if (userAccountResponse.getAccount() != null) {
                                utils.setAccountStatus(userAccountResponse.getAccount().getStatus());
                            }
                            // The stored email comes from the current field text, not from the
                            // response.
                            utils.setEmail(mailEditText.getText().toString());

                            // This runs only after the token and email are stored; requireContext
                            // throws IllegalStateException if the fragment is no longer attached.
                            Tag.updateUserId(SignInFragment.this.requireContext());

                            // The hashed email is passed on only when dmpHashMail returns
                            // non-null.
                            String dmpHashMail = StringUtils.dmpHashMail(mailEditText.getText().toString());
                            if (dmpHashMail != null) {
                                // Envoi du DPID
                                ADBMobileService.setDpidAndDpuuid("YOUR_DPID", dmpHashMail);
                            }

                            if (userAccountResponse.getAccount() != null) {

                                utils.setUid(userAccountResponse.getAccount().getUid());
                                utils.setMailNrj(userAccountResponse.getAccount().isNrj_newsletter());
                                utils.setMailPartners(userAccountResponse.getAccount().isPartners_newsletter());

                            }
                            // Body for the marketing request: email, device id, the new token, the
                            // stored Facebook token, and a digest equal to the MD5 of the API key
                            // string concatenated with the device UUID. The same uuid is used for
                            // both the digest and the request argument.
                            JSONObject objAccount = new JSONObject();

                            String uuid = DeviceUtils.getUUID(getActivity());
                            try {

                                objAccount.put("email", mailEditText.getText().toString());
                                objAccount.put("device_id", uuid);
                                objAccount.put("token", userAccountResponse.getToken());
                                objAccount.put("fb_token", SharedUtils.getInstance(getActivity()).getFacebookToken());

                                String digest = EncryptUtils.md5(getString(R.string.mts_api_key) + uuid);
                                objAccount.put("digest", digest);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Both outcomes of this second request post SignInSuccessEvent, so
                            // sign-in completes even when the profile data cannot be fetched.
                            DefaultProxyApiKt.responseAPiWithCallback(mtsApi.getAccountMarketing(getString(R.string.url_path_lang), finalWsVersion, uuid, objAccount.toString()), new CustomRetrofitCallBack<JsonObject>() {

                                @Override
                                public void onResponse(@Nullable JsonObject jsonObject) {

                                    if (jsonObject != null) {

                                        // Each key is applied only when present, so a missing key
                                        // leaves the previously stored value untouched.
                                        if (jsonObject.has("game")) {

                                            if (jsonObject.get("game").getAsBoolean()) {
                                                utils.setGame(true);
                                            } else {
                                                utils.setGame(false);
                                            }

                                        }

                                        if (jsonObject.has("gender")) {

                                            // Gender is compared case-insensitively with "femme",
                                            // and any other value stores the male string.
                                            if (jsonObject.get("gender").getAsString().equalsIgnoreCase("femme")) {
                                                utils.setGender(getString(R.string.gender_female));

                                            } else {
                                                utils.setGender(getString(R.string.gender_male));
                                            }
                                        }

                                        if (jsonObject.has("birthdate")) {
                                            utils.setBirthdate(jsonObject.get("birthdate").getAsString());
                                        }
                                    }

                                    // This is posted outside the null check, so a null body still
                                    // completes sign-in.
                                    BaseApplication.Companion.getEventBus().post(new SignInSuccessEvent());

                                }

                                @Override
                                public void onFail(@NotNull Object error, @NotNull String reason) {

                                    BaseApplication.Companion.getEventBus().post(new SignInSuccessEvent());
                                }
                            });
                        } else {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title(R.string.account_connect_error)
                                    .content(R.string.account_connect_content)
                                    .positiveText(R.string.action_retry)
                                    .negativeText(R.string.cancel)
                                    .onPositive((dialog, which) -> SignInFragment.this.signIn());
                            builder.show();
                        }
                    }

                    @Override
                    public void onFail(@NotNull Object error, @NotNull String reason) {
                        progressBar.setVisibility(View.GONE);

                        // The failure object is cast to a Retrofit Response, so any other type
                        // throws here.
                        Gson gson = new Gson();
                        Response errorResponse = (Response) error;
                        // This stays null when the error body cannot be read or parsed, so the
                        // checks below fall through to the HTTP status.
                        UserAccountResponse userAccountResponse = null;
                        try {
                            userAccountResponse = gson.fromJson(errorResponse.errorBody().string(), UserAccountResponse.class);
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }

                        MaterialDialog.Builder dialogFail = new MaterialDialog.Builder(getActivity());

                        // When the error body carries an account, status 0 selects the "exists"
                        // message and any other status selects the generic create message; neither
                        // dialog offers a retry.
                        if (userAccountResponse != null && userAccountResponse.getAccount() != null) {

                            int contentMessageId;

                            if (userAccountResponse.getAccount().getStatus() == 0) {
                                contentMessageId = R.string.account_create_error_exists;
                            } else {
                                contentMessageId = R.string.account_create_content;
                            }

                            dialogFail.title(R.string.account_connect_error)
                                    .content(contentMessageId)
                                    .positiveText(android.R.string.ok);

                        } else if (errorResponse != null && errorResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // HTTP 401 without account data maps to the credentials-mismatch
                            // message, with only an OK button.
                            dialogFail.title(R.string.account_connect_error)
                                    .content(R.string.account_connect_notmatch_content)
                                    .positiveText(android.R.string.ok);
                        } else {
                            // Any other failure offers a retry that restarts signIn from
                            // validation.
                            dialogFail.title(R.string.account_connect_error)
                                    .content(R.string.account_connect_content)
                                    .positiveText(R.string.action_retry)
                                    .negativeText(R.string.cancel)
                                    .onPositive((dialog, which) -> SignInFragment.this.signIn());
                        }
                        try {
                            dialogFail.show();
                        } catch (Exception ignored) {

                        }

                        // Both stored tokens are cleared after every failed token request, so no
                        // earlier session stays stored.
                        SharedUtils.getInstance(getActivity()).setToken(null);
                        SharedUtils.getInstance(getActivity()).setFacebookToken(null);
                    }
                });

    }

    /**
     * For an EditText, the text color and selected state are set from the error flag. The layout's
     * error text is then shown or cleared by matching the view's id against the two fields.
     * Passing false both disables the error and sets it to null, so the layout drops the error
     * message.
     */
    private void setFieldError(View view, boolean error) {

        if (view instanceof EditText) {
            ((EditText) view).setTextColor(ContextCompat.getColor(getActivity(),
                    error ? R.color.form_error_color : R.color.form_color));
            view.setSelected(error);
        }

        if (view.getId() == mailEditText.getId()) {
            mailTextInputLayout.setErrorEnabled(error);
            mailTextInputLayout.setError(error ? getString(R.string.error_email) : null);
        } else if (view.getId() == passwordEditText.getId()) {
            passwordTextInputLayout.setErrorEnabled(error);
            passwordTextInputLayout.setError(error ? getString(R.string.error_password) : null);
        }
    }

    /**
     * Checks both fields independently so both errors can show at once; unlike validateField, it
     * leaves the button state alone. It returns true only if both fields pass.
     */
    private boolean validateForm() {
        boolean result = true;

        String email = mailEditText.getText().toString();

        // An empty string also fails the pattern, so the length check only short-circuits the
        // match.
        if (email != null && (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            result = false;
            setFieldError(mailEditText, true);
        } else {
            setFieldError(mailEditText, false);
        }

        String password = passwordEditText.getText().toString();

        // This is the same 6-character minimum that validateField applies while typing.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            result = false;
            setFieldError(passwordEditText, true);
        } else {
            setFieldError(passwordEditText, false);
        }

        return result;
    }

    /**
     * This is reached through the binding's debounced click listener.
     */
    @OnClick(R.id.signinButton)
    public void onSigninButtonClicked(View signinButton) {
        signIn();
    }

    @OnClick(R.id.signinForgottenPasswordButton)
    public void onSigninForgottenPasswordButtonClicked(View signinForgottenPasswordButton) {

        // Showing the password-reset screen is left to whatever subscribes to this event on the
        // bus.
        BaseApplication.Companion.getEventBus().post(new ForgottenPasswordClickEvent());
    }

}
