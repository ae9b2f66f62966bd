/*
 * Shows an account prompt: a web view loads the account URL from the app infos, and three buttons
 * offer sign-in, sign-up or no thanks. Each button sends an analytics click tag and then posts its
 * own event on the application event bus, so the action itself is carried out by whoever listens
 * for that event. Opening the view also sends a page tag, and on API 21 exactly the three buttons
 * get explicit background tints.
 */
package fr.synonia.nrj.fragments;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.events.NoThanksButtonClickedEvent;
import fr.synonia.nrj.models.events.SignInButtonClickedEvent;
import fr.synonia.nrj.models.events.SignUpButtonClickedEvent;

/**
 * PermissionFragment
 */
public class PermissionFragment extends AbstractFragment {

    @BindView(R.id.permissionWebView)
    WebView permissionWebView;

    @BindView(R.id.permissionSignInButton)
    AppCompatButton permissionSignInButton;

    @BindView(R.id.permissionSignUpButton)
    AppCompatButton permissionSignUpButton;

    @BindView(R.id.permissionNoThanksButton)
    AppCompatButton permissionNoThanksButton;

    public static PermissionFragment newInstance() {
        PermissionFragment fragment = new PermissionFragment();
        // An empty arguments bundle is attached, so the arguments are never null when read.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * When no thanks button clicked
     */
    @OnClick(R.id.permissionNoThanksButton)
    public void onNoThanksButtonClicked() {
        // Tag for User tracking
        Tag.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .sendClick(getActivity().getString(R.string.NRJClickActionAccountNoThanks));

        // Posting the event is the only effect besides the tag; the fragment does not close or
        // navigate by itself.
        BaseApplication.Companion.getEventBus().post(new NoThanksButtonClickedEvent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_permission;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(PermissionFragment.class.getSimpleName());
    }

    /**
     * When sign in button clicked
     */
    @OnClick(R.id.permissionSignInButton)
    public void onSignInButtonClicked() {

        // The tag is sent before the event is posted, so the click is recorded even if a listener
        // then leaves this screen.
        Tag.create().setLevel2(R.integer.NRJLevelAccount).sendClick(getString(R.string.NRJClickActionAccountSignIn));

        BaseApplication.Companion.getEventBus().post(new SignInButtonClickedEvent());
    }

    /**
     * When sign up button clicked
     */
    @OnClick(R.id.permissionSignUpButton)
    public void onSignUpButtonClicked() {
        Tag.create().setLevel2(R.integer.NRJLevelAccount).sendClick(getString(R.string.NRJClickActionAccountSignUp));

        BaseApplication.Companion.getEventBus().post(new SignUpButtonClickedEvent());
    }

    /**
     * Init function
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Tag for User tracking
        Tag.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .setPage(R.string.NRJPageAccountLogAccount)
                .send();

        // JavaScript is enabled and allowed to open windows, which the page loaded into the web
        // view may need.
        permissionWebView.getSettings().setJavaScriptEnabled(true);
        permissionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Without app infos no URL is loaded and the web view stays blank, while the buttons still
        // work.
        if (BaseApplication.getInfos() != null) {
            permissionWebView.loadUrl(BaseApplication.getInfos().getAccountWebViewUrl());
        }

        // The check uses == and not >=, so only API 21 gets the tints: sign-in and sign-up use the
        // primary color, and no-thanks uses white.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            int colorAccentDark = ContextCompat.getColor(getActivity(), R.color.primary);
            int colorAccentWhite = ContextCompat.getColor(getActivity(), R.color.white);
            // A single empty state set matches every state, so each button keeps the same tint
            // whether pressed, focused or disabled.
            ColorStateList colorAccentDarkColorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{colorAccentDark});
            ColorStateList colorAccentWhiteColorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{colorAccentWhite});
            permissionSignInButton.setSupportBackgroundTintList(colorAccentDarkColorStateList);
            permissionSignUpButton.setSupportBackgroundTintList(colorAccentDarkColorStateList);
            permissionNoThanksButton.setSupportBackgroundTintList(colorAccentWhiteColorStateList);
        }
    }
}
