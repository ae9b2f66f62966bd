/*
 * Connects SettingsFragment to its views: the constructor finds each view in the given root,
 * assigns it to the fragment's fields and attaches click listeners that call the fragment's
 * handlers. Required views make construction fail with an error naming the field or method if they
 * are missing, while locationStatus and the consent view may be absent. unbind reverses this and
 * may run only once, since a second call throws.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SettingsFragment target;

  /**
   * Kept only so unbind can detach its listener; null when the layout has no consent view.
   */
  private View viewRgpdConsent;

  private View viewLocationSettings;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.settingLocationService = Utils.findRequiredViewAsType(source, R.id.settingLocationService, "field 'settingLocationService'", TextView.class);
    target.termListRecycler = Utils.findRequiredViewAsType(source, R.id.termList, "field 'termListRecycler'", RecyclerView.class);
    target.settingAppTitle = Utils.findRequiredView(source, R.id.settingAppTitle, "field 'settingAppTitle'");
    target.versionNumberValue = Utils.findRequiredViewAsType(source, R.id.versionNumberValue, "field 'versionNumberValue'", TextView.class);
    target.settingsContainer = Utils.findRequiredViewAsType(source, R.id.settingsContainer, "field 'settingsContainer'", ViewGroup.class);
    target.locationStatus = Utils.findOptionalViewAsType(source, R.id.locationStatus, "field 'locationStatus'", TextView.class);
    // Looked up directly instead of as required, so a layout without the consent view still binds
    // and its click handler simply never runs.
    view = source.findViewById(R.id.rgdpTextVIew);
    if (view != null) {
      viewRgpdConsent = view;
      // The debouncing listener drops clicks that arrive in quick succession, so the consent tool
      // is not opened twice by a double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onRGPDconsentClicked(clickedView);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.locationSettingsView, "method 'onSettingLocationServiceClick'");
    viewLocationSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSettingLocationServiceClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to views that are being destroyed.
    target.settingLocationService = null;
    target.termListRecycler = null;
    target.settingAppTitle = null;
    target.versionNumberValue = null;
    target.settingsContainer = null;
    target.locationStatus = null;

    if (viewRgpdConsent != null) {
      viewRgpdConsent.setOnClickListener(null);
      viewRgpdConsent = null;
    }
    // No null check is needed because this view is required and always assigned in the
    // constructor.
    viewLocationSettings.setOnClickListener(null);
    viewLocationSettings = null;
  }
}
