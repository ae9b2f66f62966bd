/*
 * A bottom-sheet dialog that lists vendors, with a three-state switch for all vendors, save and
 * close buttons, and a user-info button. The view model is built in onCreate from the SDK
 * singleton. If the SDK is not ready, the fragment dismisses itself, and onViewCreated returns
 * early because viewModel stays null. The fragment is the adapter's listener: a row switch change
 * updates the view model, refreshes that row and recomputes the all-vendors switch. The consent
 * and legitimate-interest states of the vendor selected on the detail screen are observed for the
 * view's lifetime and feed the same update path. Save and close both notify a parent listener
 * before dismissing.
 */
package io.didomi.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.vendors.VendorsViewModel;

public class VendorsFragment extends BottomSheetDialogFragment implements VendorsAdapter.Listener {
    /**
     * Used as the fragment tag when show adds the dialog.
     */
    public static final String TAG = "io.didomi.dialog.VENDORS";

    private VendorsViewModel viewModel;
    private OnVendorsDismissedListener dismissedListener = null;
    private VendorsAdapter adapter;
    private RMTristateSwitch allVendorsSwitch;

    /**
     * The click handlers are held as final method-reference fields, so each listener object is
     * created once per fragment.
     */
    @NonNull
    private final View.OnClickListener saveClickListener = this::onSaveClicked;

    @NonNull
    private final View.OnClickListener closeClickListener = this::onCloseClicked;

    @NonNull
    private final View.OnClickListener allVendorsClickListener = this::onAllVendorsSwitchClicked;

    /**
     * When the view model does not handle the all-vendors state, the switch is hidden and gets no
     * click listener, and updateAllVendorsSwitchState also returns early.
     */
    private void setupAllVendorsSwitch() {
        if (viewModel.shouldHandleAllVendorsState()) {
            updateAllVendorsSwitchState();
            allVendorsSwitch.setOnClickListener(this.allVendorsClickListener);
        } else {
            allVendorsSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * The save event fires before the parent is notified and the dialog dismissed.
     */
    private void onSaveClicked(View v) {
        viewModel.triggerEvent(new PreferencesClickVendorSaveChoicesEvent());
        if (dismissedListener != null) {
            dismissedListener.onVendorsDismissed();
        }
        dismiss();
    }

    /**
     * The view model is updated first, so the row rebind and the all-vendors recompute both read
     * the new consent status.
     */
    private void onVendorConsentChanged(Vendor vendor, int state) {
        viewModel.handleVendorConsentSwitchChanged(vendor, state);
        adapter.notifyVendorChanged(vendor);
        updateAllVendorsSwitchState();
    }

    /**
     * Values that arrive while the view model reports it is initializing vendor data are ignored.
     * A null state, no selected vendor, or a vendor whose consent state is not handled also change
     * nothing.
     */
    private void onSelectedVendorConsentStateChanged(Integer state) {
        if (viewModel.isInitializingVendorData()) {
            return;
        }

        Vendor selectedVendor = viewModel.getSelectedVendor().getValue();
        if (selectedVendor != null && viewModel.shouldHandleConsentState(selectedVendor)) {
            if (state != null) {
                onVendorConsentChanged(selectedVendor, state);
            }
        }
    }

    /**
     * State 2 means all vendors are enabled, 0 means all are disabled, and 1 is the mixed state.
     * For example, with two vendors enabled and one disabled, neither check passes and the switch
     * goes to 1. It is only set to 1 when it is not already there.
     */
    private void updateAllVendorsSwitchState() {
        if (!viewModel.shouldHandleAllVendorsState()) {
            return;
        }
        if (viewModel.allVendorsEnabled()) {
            allVendorsSwitch.setState(2);
        } else if (viewModel.allVendorsDisabled()) {
            allVendorsSwitch.setState(0);
        } else if (allVendorsSwitch.getState() != 1) {
            allVendorsSwitch.setState(1);
        }
    }

    private void onCloseClicked(View v) {
        if (dismissedListener != null) {
            dismissedListener.onVendorsDismissed();
        }
        dismiss();
    }

    /**
     * Same order as the consent path, but for the legitimate-interest status.
     */
    private void onVendorLegIntChanged(Vendor vendor, int state) {
        viewModel.handleVendorLegIntSwitchChanged(vendor, state);
        adapter.notifyVendorChanged(vendor);
        updateAllVendorsSwitchState();
    }

    /**
     * Mirrors onSelectedVendorConsentStateChanged, with the same guards, applied to the
     * legitimate-interest state.
     */
    private void onSelectedVendorLegIntStateChanged(Integer state) {
        if (viewModel.isInitializingVendorData()) {
            return;
        }

        Vendor selectedVendor = viewModel.getSelectedVendor().getValue();
        if (selectedVendor != null && viewModel.shouldHandleLegitimateInterestState(selectedVendor)) {
            if (state != null) {
                onVendorLegIntChanged(selectedVendor, state);
            }
        }
    }

    /**
     * A click cycles the switch 0 to 1 to 2 and back to 0. For example, a switch at 2 becomes 0,
     * then all vendors are updated with 0, every row is rebound, and the bulk toggle is reported
     * with 0. The animation is off during the change and is set back to 150 afterwards.
     */
    private void onAllVendorsSwitchClicked(View v) {
        // Don't animate
        allVendorsSwitch.setAnimationDuration(0);

        if (allVendorsSwitch.getState() == 0) {
            allVendorsSwitch.setState(1);
        } else if (allVendorsSwitch.getState() == 1) {
            allVendorsSwitch.setState(2);
        } else if (allVendorsSwitch.getState() == 2) {
            allVendorsSwitch.setState(0);
        }
        viewModel.updateAllVendors(allVendorsSwitch.getState());
        adapter.notifyDataSetChanged();
        viewModel.onBulkVendorSwitchWasToggled(allVendorsSwitch.getState());

        allVendorsSwitch.setAnimationDuration(150);
    }

    /**
     * With commitAllowingStateLoss, the transaction does not throw if it is committed after the
     * host's state has been saved.
     */
    public static void show(@NonNull FragmentManager fragmentManager) {
        VendorsFragment fragment = new VendorsFragment();
        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    private void onUserInfoClicked(View v) {
        UserInfoFragment.show(getChildFragmentManager());
    }

    /**
     * The dismissed listener is only set when the parent fragment implements it. Otherwise it
     * stays null and the save and close paths skip it. onDetach clears it again.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof OnVendorsDismissedListener) {
            dismissedListener = (OnVendorsDismissedListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK is not ready, the fragment dismisses itself and viewModel stays null, which
        // the view callbacks check for.
        try {
            Didomi didomi = Didomi.getInstance();
            viewModel = (VendorsViewModel) ViewModelsFactory.createVendorsViewModelFactory(
                    didomi.getConfigurationRepository(),
                    didomi.getEventsRepository(),
                    didomi.getVendorRepository(),
                    didomi.getLanguagesHelper()
            ).getModel(this);

            didomi.getApiEventsRepository().triggerUIActionShownVendorsEvent();
        } catch (DidomiNotReadyException e) {
            Log.w("Trying to create fragment when SDK is not ready; abort.");
            dismiss();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root takes no layout params from the
        // container.
        return View.inflate(getContext(), R.layout.fragment_vendors, null);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a fragment whose onCreate failed, where no observers were ever
        // added.
        if (viewModel != null) {
            viewModel.getSelectedVendorConsentState().removeObservers(getViewLifecycleOwner());
            viewModel.getSelectedVendorLegIntState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        dismissedListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A peek height of 5000 pixels, together with the expanded, non-hideable state, makes the
        // sheet open fully and stops it being dragged away.
        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setHideable(false);
        behavior.setPeekHeight(5000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a view model, as after a failed onCreate, the view is left unbound.
        if (viewModel == null) {
            return;
        }

        RecyclerView recyclerView = view.findViewById(R.id.vendors_recycler_view);

        final ImageView logoView = view.findViewById(R.id.vendor_logo_bottom_bar);

        TextView textView = view.findViewById(R.id.vendors_text);
        textView.setText(viewModel.getText());

        PreferencesTitleUtil.displayPreferencesTitle(view, viewModel.getAppTitle());

        // matches("") is true only for empty text, so empty text and subtext views are hidden
        // rather than taking space.
        if (textView.getText().toString().matches("")) {
            textView.setVisibility(View.GONE);
        }
        TextView subTextView = view.findViewById(R.id.vendors_subtext);
        subTextView.setText(viewModel.getSubText());
        if (subTextView.getText().toString().matches("")) {
            subTextView.setVisibility(View.GONE);
        }

        ImageButton userInfoButton = view.findViewById(R.id.vendors_user_info_button);
        userInfoButton.setOnClickListener(this::onUserInfoClicked);

        TextView allVendorsTextView = view.findViewById(R.id.all_vendors_text_view);
        allVendorsTextView.setText(viewModel.getAllVendorsText());

        allVendorsSwitch = view.findViewById(R.id.switch_all_vendors);
        setupAllVendorsSwitch();

        // The adapter is created after the all-vendors switch is set up, and the fragment
        // registers itself to receive row clicks and switch changes.
        adapter = new VendorsAdapter(recyclerView.getContext(), viewModel);
        adapter.setListener(this);

        recyclerView.setScrollContainer(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        ImageButton closeButton = view.findViewById(R.id.button_preferences_close);
        closeButton.setOnClickListener(closeClickListener);

        TextView title = view.findViewById(R.id.vendors_title);
        title.setText(viewModel.getTitle());

        Button saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(saveClickListener);
        saveButton.setText(viewModel.getSaveButtonLabel());
        saveButton.setBackground(viewModel.getHighlightBackground());
        saveButton.setTextColor(viewModel.getHighlightTextColor());

        // INVISIBLE keeps the logo's space in the bottom bar, so the layout does not shift when it
        // is hidden.
        if (viewModel.shouldHideDidomiLogo()) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
        }

        // The observers are bound to the view lifecycle and are also removed explicitly in
        // onDestroyView.
        viewModel.getSelectedVendorConsentState().observe(getViewLifecycleOwner(), this::onSelectedVendorConsentStateChanged);
        viewModel.getSelectedVendorLegIntState().observe(getViewLifecycleOwner(), this::onSelectedVendorLegIntStateChanged);
    }

    @Override
    public void onVendorItemSelected() {
        VendorDetailFragment.createAndShow(getChildFragmentManager());
    }

    /**
     * Called when a row's switch changes. It follows the same order as the consent path: update
     * the view model, refresh the row, then recompute the all-vendors switch.
     */
    @Override
    public void onVendorSwitchChanged(Vendor vendor, int state) {
        viewModel.onGlobalVendorSwitchChanged(vendor, state);
        adapter.notifyVendorChanged(vendor);
        updateAllVendorsSwitchState();
    }

    /**
     * Implemented by a parent fragment that needs to know when this dialog is closed by save or
     * close.
     */
    public interface OnVendorsDismissedListener {
        void onVendorsDismissed();
    }
}
