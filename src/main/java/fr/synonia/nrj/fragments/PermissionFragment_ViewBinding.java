/*
 * Binds PermissionFragment's web view and three buttons, and gives each button a debouncing click
 * listener that calls its matching @OnClick method. The button views are kept in their own fields
 * so that unbind can detach the listeners after it has cleared the fragment's fields.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class PermissionFragment_ViewBinding implements Unbinder {
    private PermissionFragment target;

    /**
     * Held separately from the fragment's fields, because unbind sets those to null before it
     * removes the listeners.
     */
    private View signInButtonView;
    private View noThanksButtonView;
    private View signUpButtonView;

    @UiThread
    public PermissionFragment_ViewBinding(final PermissionFragment target, View source) {
        this.target = target;

        View view;
        target.permissionWebView = Utils.findRequiredViewAsType(source, R.id.permissionWebView, "field 'permissionWebView'", WebView.class);
        // The description names both the field and the method, so a missing view gives an error
        // that shows both bindings.
        view = Utils.findRequiredView(source, R.id.permissionSignInButton, "field 'permissionSignInButton' and method 'onSignInButtonClicked'");
        // castView throws if the view found under this id is not an AppCompatButton.
        target.permissionSignInButton = Utils.castView(view, R.id.permissionSignInButton, "field 'permissionSignInButton'", AppCompatButton.class);
        signInButtonView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so one tap runs
        // onSignInButtonClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSignInButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.permissionSignUpButton, "field 'permissionSignUpButton' and method 'onSignUpButtonClicked'");
        target.permissionSignUpButton = Utils.castView(view, R.id.permissionSignUpButton, "field 'permissionSignUpButton'", AppCompatButton.class);
        signUpButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSignUpButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.permissionNoThanksButton, "field 'permissionNoThanksButton' and method 'onNoThanksButtonClicked'");
        target.permissionNoThanksButton = Utils.castView(view, R.id.permissionNoThanksButton, "field 'permissionNoThanksButton'", AppCompatButton.class);
        noThanksButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNoThanksButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind throw instead of touching views that are
        // already detached.
        this.target = null;

        target.permissionWebView = null;
        target.permissionSignInButton = null;
        target.permissionSignUpButton = null;
        target.permissionNoThanksButton = null;

        // Each listener captures the fragment; removing the listeners means the views no longer
        // hold a reference to it after unbind.
        signInButtonView.setOnClickListener(null);
        signInButtonView = null;
        signUpButtonView.setOnClickListener(null);
        signUpButtonView = null;
        noThanksButtonView.setOnClickListener(null);
        noThanksButtonView = null;
    }
}
