/*
 * Binds ForgottenPasswordFragment's views and wires its button. The constructor looks up the three
 * required views, throwing if one is missing or of the wrong type, and routes button clicks
 * through a debouncing listener to onForgottenButtonClicked. The activity indicator uses plain
 * findViewById, so it may be null. unbind must run once: it nulls every field and detaches the
 * click listener, and a second call throws.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class ForgottenPasswordFragment_ViewBinding implements Unbinder {
  private ForgottenPasswordFragment target;

  private View forgottenButtonView;

  @UiThread
  public ForgottenPasswordFragment_ViewBinding(final ForgottenPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.forgottenEmailEditText = Utils.findRequiredViewAsType(source, R.id.forgottenEmailEditText, "field 'forgottenEmailEditText'", EditText.class);
    target.forgottenEmailErrorTextView = Utils.findRequiredViewAsType(source, R.id.forgottenEmailErrorTextView, "field 'forgottenEmailErrorTextView'", TextView.class);
    // The button view is kept so that unbind can later remove its click listener.
    view = Utils.findRequiredView(source, R.id.forgottenButton, "field 'forgottenButton' and method 'onForgottenButtonClicked'");
    target.forgottenButton = Utils.castView(view, R.id.forgottenButton, "field 'forgottenButton'", AppCompatButton.class);
    forgottenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onForgottenButtonClicked(clickedView);
      }
    });
    target.progressBar = source.findViewById(R.id.activityIndicator);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgottenPasswordFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgottenEmailEditText = null;
    target.forgottenEmailErrorTextView = null;
    target.forgottenButton = null;
    target.progressBar = null;

    forgottenButtonView.setOnClickListener(null);
    forgottenButtonView = null;
  }
}
