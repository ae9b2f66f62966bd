/*
 * Runs the forgotten-password screen: the user types an email, each keystroke is validated to
 * toggle the error label and the submit button, and a click sends a reset request. resetPassword
 * checks the email and the network, shows the bound progress view, posts a JSON account payload
 * through the MTSAPI proxy, then reports the outcome in a MaterialDialog. Success is announced by
 * posting ForgottenPasswordSuccess on the application event bus once the user taps OK. View fields
 * are injected by ButterKnife before onViewCreated, which hides the progress view and registers
 * this fragment as the email field's TextWatcher.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.ForgottenPasswordSuccess;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.DeviceUtils;
import fr.synonia.nrj.utils.EncryptUtils;
import fr.synonia.nrj.utils.NetworkUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Implements TextWatcher so it can listen to its own email field; only onTextChanged does work,
 * and the other two callbacks are empty.
 */
public class ForgottenPasswordFragment extends AbstractFragment implements TextWatcher {

  @BindView(R.id.forgottenEmailEditText)
  EditText forgottenEmailEditText;
  @BindView(R.id.forgottenEmailErrorTextView)
  TextView forgottenEmailErrorTextView;
  @BindView(R.id.forgottenButton)
  AppCompatButton forgottenButton;
  /**
   * Optional binding: when the layout has no activityIndicator view this stays null. The code
   * below casts it to ProgressBar and toggles its visibility.
   */
  @BindView(R.id.activityIndicator)
  @Nullable
  View progressBar;

  /**
   * Facebook callback manager created in onCreate; here it only receives forwarded activity
   * results.
   */
  private CallbackManager callbackManager;

  /**
   * Validates the email, then checks connectivity, then sends the request; each failed check
   * returns early, so no request is sent without a well-formed email and a network.
   */
  private void resetPassword() {
    if (!isEmailValid()) {
      return;
    }
    // Offline: shows a dialog whose Retry runs this whole method again, re-validating the email,
    // rather than queuing the request.
    if (!NetworkUtils.isConnected()) {
      MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
      dialogBuilder.title(R.string.error_title);
      dialogBuilder.content(R.string.error_network);
      dialogBuilder.positiveText(R.string.action_retry);
      dialogBuilder.negativeText(R.string.cancel);
      dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          resetPassword();
        }
      });
      // Any exception from show() is swallowed, so a dialog that cannot be displayed does not
      // crash the screen.
      try {
        dialogBuilder.show();
      } catch (Exception ignored) {
      }
      return;
    }
    progressBar.setVisibility(View.VISIBLE);

    // Builds the body {"account": {"email", "device_id", "digest"}}, where digest is the MD5 of
    // the mts_api_key string followed by the device id.
    JSONObject json = new JSONObject();
    JSONObject jsonAccount = new JSONObject();
    String deviceId = DeviceUtils.getUUID(getActivity());
    try {
      jsonAccount.put("email", forgottenEmailEditText.getText().toString());
      jsonAccount.put("device_id", deviceId);
      jsonAccount.put("digest", EncryptUtils.md5(getString(R.string.mts_api_key) + deviceId));
      json.putOpt("account", jsonAccount);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    MTSAPI api = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
    // A version is sent only when the configured ws_version_number is 2 or more; for example 1
    // gives null and 3 gives 3.
    Integer version = null;
    if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
      version = getResources().getInteger(R.integer.ws_version_number);
    }

    // The device UUID is passed again as its own call argument, besides the copy inside the JSON
    // body.
    DefaultProxyApiKt.responseAPiWithCallback(api.postResetPassword(getString(R.string.url_path_lang), version, DeviceUtils.getUUID(getActivity()), json.toString()), new CustomRetrofitCallBack<ResponseBody>() {
      @Override
      public void onResponse(@Nullable ResponseBody response) {
        progressBar.setVisibility(View.GONE);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title(R.string.reset_password_success);
        dialogBuilder.content(R.string.reset_password_success_content);
        dialogBuilder.positiveText(android.R.string.ok);
        // Only the OK press posts ForgottenPasswordSuccess, so the event fires after the user
        // acknowledges the dialog, not when the response arrives.
        dialogBuilder.onPositive((dialog, which) -> {
          BaseApplication.Companion.getEventBus().post(new ForgottenPasswordSuccess());
        });
        dialogBuilder.onNegative((dialog, which) -> dialog.dismiss());

        try {
          dialogBuilder.show();
        } catch (Exception ignored) {
        }
      }

      @Override
      public void onFail(@NotNull Object object, @NotNull String code) {
        progressBar.setVisibility(View.GONE);
        Gson gson = new Gson();
        // The proxy hands back the raw Retrofit Response as an Object; its error body is read once
        // into a string for Gson.
        Response response = (Response) object;
        String errorJson = null;
        try {
          if (response.errorBody() != null) {
            errorJson = response.errorBody().string();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Gson returns null for a null string, which happens when there was no error body or
        // reading it failed; that case falls to the generic branch below.
        UserAccountResponse userAccountResponse = gson.fromJson(errorJson, UserAccountResponse.class);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        // With a parsed account, status 0 selects the "exists" message and any other status the
        // general account message; both offer only OK.
        if (userAccountResponse != null && userAccountResponse.getAccount() != null) {
          if (userAccountResponse.getAccount().getStatus() == 0) {
            dialogBuilder.title(R.string.account_create_error);
            dialogBuilder.content(R.string.account_create_error_exists);
            dialogBuilder.positiveText(android.R.string.ok);
          } else {
            dialogBuilder.title(R.string.account_create_error);
            dialogBuilder.content(R.string.account_create_content);
            dialogBuilder.positiveText(android.R.string.ok);
          }
        } else {
          dialogBuilder.title(R.string.account_connect_error);
          // Without an account payload, 401 gets the unknown-account message with OK alone; other
          // codes offer Retry, which reruns resetPassword.
          if (response.code() == 401) {
            dialogBuilder.content(R.string.account_connect_content_unknown);
            dialogBuilder.positiveText(android.R.string.ok);
          } else {
            dialogBuilder.content(R.string.account_connect_content);
            dialogBuilder.positiveText(R.string.action_retry);
            dialogBuilder.negativeText(R.string.cancel);
            dialogBuilder.onPositive((dialog, which) -> resetPassword());
          }
        }
        try {
          dialogBuilder.show();
        } catch (Exception ignored) {
        }
      }
    });
  }

  /**
   * Acts only when the given field is the email field; it sets the error or normal text colour,
   * the selected state that state-list drawables can react to, and the error label's visibility.
   */
  private void setEmailFieldState(EditText editText, boolean isError) {
    if (editText.getId() == forgottenEmailEditText.getId()) {
      forgottenEmailEditText.setTextColor(isError ? ContextCompat.getColor(getActivity(), R.color.form_error_color) : ContextCompat.getColor(getActivity(), R.color.form_color));
      forgottenEmailEditText.setSelected(isError);
      forgottenEmailErrorTextView.setVisibility(isError ? View.VISIBLE : View.GONE);
    }
  }

  private boolean isEmailValid() {
    boolean isEmailError;
    String email = forgottenEmailEditText.getText().toString();
    if (email == null || email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      isEmailError = true;
      setEmailFieldState(forgottenEmailEditText, isEmailError);
    } else {
      isEmailError = false;
      setEmailFieldState(forgottenEmailEditText, isEmailError);
    }
    return !isEmailError;
  }


  /**
   * Create a new instance of the fragment.
   * @return A new instance of ForgottenPasswordFragment.
   */
  public static ForgottenPasswordFragment newInstance() {
    // The arguments are an empty Bundle; nothing is read back from them.
    ForgottenPasswordFragment fragment = new ForgottenPasswordFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results reach the Facebook callback manager only once onCreate has created it.
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    callbackManager = CallbackManager.Factory.create();
  }

  @Override
  public void onDestroy() {
    // Hides the soft keyboard through the email field's window token before teardown; this is
    // skipped when the fragment has no activity.
    if (getActivity() != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(forgottenEmailEditText.getWindowToken(), 0);
    }
    super.onDestroy();
  }

  @OnClick(R.id.forgottenButton)
  public void onForgottenButtonClicked(View view) {
    resetPassword();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume logs the screen name to Crashlytics and sets the action bar title and the
    // back-arrow indicator.
    FirebaseCrashlytics.getInstance().log(ForgottenPasswordFragment.class.getSimpleName());
    final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.login_forgotten_password);
      actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.ic_back_arrow));
    }
  }

  /**
   * Re-validates on every keystroke with the same rule as isEmailValid and enables the button only
   * for a valid email, so a click cannot start with bad input.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    boolean isError = false;
    String email = forgottenEmailEditText.getText().toString();
    if (email == null || email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      isError = true;
      setEmailFieldState(forgottenEmailEditText, isError);
    } else {
      setEmailFieldState(forgottenEmailEditText, isError);
    }
    forgottenButton.setEnabled(!isError);
    // On API 21 exactly, the button's background tint is set by hand: primary when enabled, white
    // when disabled. The single empty state array makes that colour apply in every state.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      if (forgottenButton.isEnabled()) {
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{
            ContextCompat.getColor(getActivity(), R.color.primary)
        });

        forgottenButton.setSupportBackgroundTintList(colorStateList);
      } else {
        ColorStateList colorStateList_BG = new ColorStateList(new int[][]{new int[]{}}, new int[]{
            ContextCompat.getColor(getActivity(), R.color.white)
        });

        forgottenButton.setSupportBackgroundTintList(colorStateList_BG); // Disabled BG
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Sends the page-view analytics tag for the forgotten-password page.
    Tag.create()
        .setLevel2(R.integer.NRJLevelAccount)
        .setPage(R.string.NRJPageAccountForgottenPassword)
        .send();

    // Replaces the progress view's indeterminate drawable with a circular one tinted
    // activity_indicator_splash.
    final IndeterminateCircularProgressDrawable drawable = new IndeterminateCircularProgressDrawable(getActivity());
    drawable.setTint(ContextCompat.getColor(getActivity(), R.color.activity_indicator_splash));
    ((ProgressBar)progressBar).setIndeterminateDrawable(drawable);
    // On API 21 the button starts with the primary tint, the same colour onTextChanged applies
    // when the button is enabled.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{
          ContextCompat.getColor(getActivity(), R.color.primary)
      });

      forgottenButton.setSupportBackgroundTintList(colorStateList);
    }

    // The progress view starts hidden; resetPassword shows it and both callbacks hide it again.
    progressBar.setVisibility(View.GONE);
    // The watcher is added only after the views are bound and styled, so validation and button
    // toggling start from here.
    forgottenEmailEditText.addTextChangedListener(this);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_forgotten_password;
  }
}
