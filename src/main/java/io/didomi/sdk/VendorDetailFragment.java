/*
 * Shows one selected vendor's details in a bottom sheet: its name, consent and legitimate-interest
 * purposes with tristate switches, additional and essential purposes, privacy policy, cookie
 * disclaimer and device storage disclosures. createAndShow stores the caller's FragmentManager and
 * adds the fragment through it. onCreate gets a VendorsViewModel scoped to the parent fragment,
 * and setupDialog reads the selected vendor and switch states from it and fills each section.
 * Switch changes go back to that shared model. Disclosures are shown at once if already loaded;
 * otherwise a LiveData observer waits for loading and is removed once it ends or in onDestroy.
 */
package io.didomi.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel;
import io.didomi.sdk.vendors.VendorsViewModel;

/**
 * Implements the disclosures adapter listener so that a tap on a disclosure row reaches
 * onItemSelected, which opens the detail fragment nested under this one.
 */
public class VendorDetailFragment extends BottomSheetDialogFragment implements DeviceStorageDisclosuresAdapter.DeviceStorageDisclosuresAdapterListener {

    /**
     * The tag of the fragment
     */
    public static final String TAG = "io.didomi.dialog.VENDOR_DETAIL";
    /**
     * Set by createAndShow before prepareAndShow, which begins its transaction on this manager; it
     * is the caller's manager, not this fragment's own.
     */
    private FragmentManager mFragmentManager;

    private VendorsViewModel mVendorsViewModel;

    private DeviceStorageDisclosuresViewModel mDeviceStorageDisclosuresViewModel;

    /**
     * Assigned only when disclosures still have to be loaded, so it stays null when they were
     * already loaded and displayDeviceStorageDisclosures checks it before hiding it.
     */
    private ProgressBar mDeviceStorageDisclosuresLoader;

    /**
     * Kept in a field so it can be removed after the first true value or when the fragment is
     * destroyed, whichever comes first.
     */
    private Observer<Boolean> mLoadedObserver;

    /**
     * Creates a new instance and shows it
     */
    public static void createAndShow(@NonNull final FragmentManager fragmentManager) {
        // The manager must be stored before prepareAndShow, because the transaction is started on
        // it.
        final VendorDetailFragment fragment = new VendorDetailFragment();
        fragment.setFragmentManager(fragmentManager);
        fragment.prepareAndShow();
    }

    /**
     * Does nothing unless both the model and an observer exist; clearing the field makes a second
     * call, such as from onDestroy after loading finished, a no-op.
     */
    private void removeLoadedObserver() {
        if (mVendorsViewModel != null && mLoadedObserver != null) {
            mVendorsViewModel.getSelectedVendorDeviceStorageDisclosuresLoaded().removeObserver(mLoadedObserver);
            mLoadedObserver = null;
        }
    }

    private void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context;
        try {
            Didomi didomi = Didomi.getInstance();
            // If the fragment is not attached to an activity it returns without dismissing,
            // leaving the view model null so setupDialog dismisses later.
            context = getActivity();

            if (context == null) {
                // We should abort, the fragment has not been initialised properly
                return;
            }

            // Injection
            final Fragment fragment = getParentFragment();
            // The vendors view model is obtained for the parent fragment, so without a parent
            // there is no shared vendor state to display.
            if (fragment == null) {
                // We should abort, the fragment has not been initialised properly
                dismiss();
                return;
            }

            // The view model is requested for the parent fragment, not this one, so the selected
            // vendor and the switch states come from the parent's view model. setupDialog returns
            // early when it is null.
            mVendorsViewModel = (VendorsViewModel) ViewModelsFactory
                    .createVendorsViewModelFactory(
                            didomi.getConfigurationRepository(),
                            didomi.getEventsRepository(),
                            didomi.getVendorRepository(),
                            didomi.getLanguagesHelper()
                    ).getModel(fragment);

            // Fires each time onCreate gets this far, so a recreated fragment sends the event
            // again.
            didomi.getApiEventsRepository().triggerUIActionShownVendorsEvent();

        } catch (DidomiNotReadyException e) {
            // Not ready yet
            Log.w("Trying to create fragment when SDK is not ready; abort.");
            // The view model stays null here, which makes setupDialog log and dismiss as well.
            dismiss();
        }
    }

    /**
     * Removing the observer here covers the case where the dialog closes before the disclosures
     * finish loading.
     */
    @Override
    public void onDestroy() {
        // Remove observers
        removeLoadedObserver();

        super.onDestroy();
    }

    @Override
    public void onItemSelected() {
        // Show device storage details
        final DeviceStorageDisclosureFragment fragment = new DeviceStorageDisclosureFragment();
        // Uses the child fragment manager so the disclosure fragment is nested inside this dialog
        // fragment.
        fragment.prepareAndShow(this.getChildFragmentManager());
    }

    public void prepareAndShow() {
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(this, VendorDetailFragment.TAG);
        // Committing with state loss allowed lets the dialog be added even after the host saved
        // its state, at the cost that the addition may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Runs after onCreate when the dialog is built; the RestrictedApi suppression is needed
        // because the library marks setupDialog as restricted.
        super.setupDialog(dialog, style);

        if (mVendorsViewModel == null) {
            Log.e("Vendors view model not initialized, abort");
            dismiss();
            return;
        }

        // Get the content view
        final View contentView = View.inflate(dialog.getContext(), R.layout.fragment_vendor_detail, null);

        // Init consent state
        final RMTristateSwitch consentSwitch = contentView.findViewById(R.id.vendor_consent_dataprocessing_switch);

        // Restore the state of the switch if we were it it before
        Integer currentState = mVendorsViewModel.getSelectedVendorConsentState().getValue();
        // The LiveData value is null until a state has been stored, and then the switch keeps its
        // default state.
        if (currentState != null) {
            consentSwitch.setState(currentState);
        }

        // The new state is saved before the event is sent, so a DidomiNotReadyException only skips
        // the event and the choice is still kept in the model.
        consentSwitch.addSwitchObserver((switchView, state) -> {

            // Save state in the view model
            mVendorsViewModel.setSelectedVendorConsentState(state);

            try {
                // Trigger action event
                Didomi.getInstance().getApiEventsRepository().triggerUIActionVendorChangedEvent();
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }

        });

        // Init legint state
        final RMTristateSwitch legintSwitch = contentView.findViewById(R.id.vendor_li_dataprocessing_switch);

        // Under v1 the legitimate-interest switch is hidden and its state is not restored, though
        // its observer below is still attached.
        if (!mVendorsViewModel.shouldUseV2()) {
            // Transparency & Consent V1
            // Legitimate interests toggles are only displayed when CMP uses TCF v2.0
            legintSwitch.setVisibility(View.GONE);
        } else {
            // Restore the state of the switch if we were it it before
            currentState = mVendorsViewModel.getSelectedVendorLegIntState().getValue();
            if (currentState != null) {
                legintSwitch.setState(currentState);
            }
        }

        // Same pattern as the consent switch: store the state, then send the changed event,
        // ignoring a not-ready SDK.
        legintSwitch.addSwitchObserver((switchView, state) -> {

            // Save state in the view model
            mVendorsViewModel.setSelectedVendorLegIntState(state);

            try {
                // Trigger action event
                Didomi.getInstance().getApiEventsRepository().triggerUIActionVendorChangedEvent();
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }

        });

        // Vendor name
        final TextView vendorNameTextView = contentView.findViewById(R.id.vendor_title);
        // Checked after both switches are wired, so a missing vendor dismisses the dialog before
        // any content view is set on it.
        final Vendor vendor = mVendorsViewModel.getSelectedVendor().getValue();

        if (vendor == null) {
            Log.e("Vendor not initialized, abort");
            dismiss();
            return;
        }

        vendorNameTextView.setText(vendor.getName());

        // Each fill method hides its own views and separator when the model says the section has
        // no content, so the order only follows the layout.
        displayTitle(contentView);
        fillConsentDataProcessing(contentView, vendor);
        fillLegitimateInterest(contentView, vendor);
        fillAdditionalDataProcessing(contentView, vendor);
        fillEssentialPurposes(contentView, vendor);
        fillPrivacyPolicy(contentView, vendor);
        fillCookieSection(contentView, vendor);
        loadDeviceStorageDisclosures(contentView, vendor);

        // Close button
        final ImageButton closeButton = contentView.findViewById(R.id.button_preferences_close);
        closeButton.setOnClickListener(mCloseClickListener);

        dialog.setContentView(contentView);

        // Expanded and not hideable so a swipe down does not close it; with a peek height of 5000
        // pixels, even the collapsed state shows as much of the sheet as fits.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) dialog.findViewById(R.id.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setHideable(false);
        behavior.setPeekHeight(5000);
    }

    private void loadDeviceStorageDisclosures(View contentView, Vendor vendor) {
        // When the model already has the disclosures, no loader or observer is created and the
        // list is shown immediately.
        if (mVendorsViewModel.hasLoadedVendorDeviceStorageDisclosures()) {
            displayDeviceStorageDisclosures(contentView, vendor);
        } else {
            // Show the loader while the disclosures are loading
            mDeviceStorageDisclosuresLoader = contentView.findViewById(R.id.vendor_device_storage_disclosures_loader);
            mDeviceStorageDisclosuresLoader.setVisibility(View.VISIBLE);

            // Show the device storage disclosures once they are loaded by the view model
            mLoadedObserver = aBoolean -> onDeviceStorageDisclosuresLoaded(contentView, vendor, aBoolean);
            // Observing with this fragment as lifecycle owner means updates arrive only while it
            // is started and stop automatically when it is destroyed.
            mVendorsViewModel.getSelectedVendorDeviceStorageDisclosuresLoaded().observe(this, mLoadedObserver);

            // Start loading after the observer is setup in order to be notified no matter what
            mVendorsViewModel.loadVendorDeviceStorageDisclosures(vendor);
        }
    }

    private void onDeviceStorageDisclosuresLoaded(View contentView, Vendor vendor, Boolean loaded) {
        // A null or false value means loading is still running and is ignored; the observer is
        // removed before display so a later true value cannot build the list twice.
        if (loaded != null && loaded) {
            // Not loading anymore
            removeLoadedObserver();

            // Display the device storage disclosures
            displayDeviceStorageDisclosures(contentView, vendor);
        }
    }

    private void displayDeviceStorageDisclosures(View contentView, Vendor vendor) {
        // Not loading anymore
        if (mDeviceStorageDisclosuresLoader != null) {
            // Hides the loader on both paths below, including when the list is not shown or
            // building it fails.
            mDeviceStorageDisclosuresLoader.setVisibility(View.GONE);
        }

        final RecyclerView recyclerView = contentView.findViewById(R.id.vendor_device_storage_disclosures_list);
        // The model decides per vendor whether a list exists, and the RecyclerView is hidden
        // otherwise.
        if (!mVendorsViewModel.shouldDisplayDeviceStorageDisclosuresList(vendor)) {
            // Do not display the list of storage disclosures
            recyclerView.setVisibility(View.GONE);
            return;
        }

        try {
            // Get Didomi instance
            final Didomi didomi = Didomi.getInstance();

            // Get view model
            mDeviceStorageDisclosuresViewModel = (DeviceStorageDisclosuresViewModel) ViewModelsFactory
                    .createDeviceStorageDisclosuresViewModelFactory(
                            didomi.getConfigurationRepository(),
                            didomi.getVendorRepository(),
                            didomi.getLanguagesHelper()
                    ).getModel(this);

            // The model receives the vendor name and disclosures before the adapter is built from
            // it, so the adapter starts from this vendor's data.
            mDeviceStorageDisclosuresViewModel.setupData(vendor.getName(), vendor.getDeviceStorageDisclosures());

            final DeviceStorageDisclosuresAdapter adapter = new DeviceStorageDisclosuresAdapter(mDeviceStorageDisclosuresViewModel, this);

            recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Could not display device storage details
            Log.e("Error while displaying vendor device storage disclosures : " + e);
        }
    }

    private void displayTitle(View view) {
        PreferencesTitleUtil.displayPreferencesTitle(view, mVendorsViewModel.getAppTitle());
    }

    private void fillEssentialPurposes(View contentView, Vendor vendor) {
        // Essential purposes
        final TextView essentialPurposesTitleView = contentView.findViewById(R.id.vendor_essential_purposes_title);
        final TextView essentialPurposesContentView = contentView.findViewById(R.id.vendor_essential_purposes_list);

        // Fill the text of essential purposes
        if (mVendorsViewModel.shouldShowEssentialPurposes(vendor)) {
            essentialPurposesTitleView.setText(mVendorsViewModel.getEssentialPurposesTitle());
            essentialPurposesContentView.setText(mVendorsViewModel.getEssentialPurposesListText(vendor));
        } else {
            essentialPurposesTitleView.setVisibility(View.GONE);
            essentialPurposesContentView.setVisibility(View.GONE);
            contentView.findViewById(R.id.vendor_essential_purposes_separator).setVisibility(View.GONE);
        }
    }

    private void fillLegitimateInterest(View contentView, Vendor vendor) {
        final View headerView = contentView.findViewById(R.id.vendor_li_dataprocessing_header);

        final TextView liDataProcessingTitleView = contentView.findViewById(R.id.vendor_li_dataprocessing_title);
        final TextView liDataProcessingContentView = contentView.findViewById(R.id.vendor_li_dataprocessing_list);

        // The result must be a two-element array holding the title, then the description; null or
        // any other length, for example a single element, hides the header, list and separator.
        final String[] liDataProcessingTitleAndContent = mVendorsViewModel.getLegitimateInterestDataProcessingDescription(vendor);

        if (liDataProcessingTitleAndContent != null && liDataProcessingTitleAndContent.length == 2) {
            // Set title and description of legitimate interests data processing
            liDataProcessingTitleView.setText(liDataProcessingTitleAndContent[0]);
            liDataProcessingContentView.setText(liDataProcessingTitleAndContent[1]);
        } else {
            headerView.setVisibility(View.GONE);
            liDataProcessingContentView.setVisibility(View.GONE);
            contentView.findViewById(R.id.vendor_li_separator).setVisibility(View.GONE);
        }
    }

    private void fillConsentDataProcessing(View contentView, Vendor vendor) {
        final View headerView = contentView.findViewById(R.id.vendor_consent_dataprocessing_header);

        final TextView consentDataProcessingTitleView = contentView.findViewById(R.id.vendor_consent_dataprocessing_title);
        final TextView consentDataProcessingContentView = contentView.findViewById(R.id.vendor_consent_dataprocessing_list);

        final String[] consentDataProcessingTitleAndContent = mVendorsViewModel.getConsentDataProcessingDescription(vendor);

        if (consentDataProcessingTitleAndContent != null && consentDataProcessingTitleAndContent.length == 2) {
            // Set title and description of consents data processing
            consentDataProcessingTitleView.setText(consentDataProcessingTitleAndContent[0]);
            consentDataProcessingContentView.setText(consentDataProcessingTitleAndContent[1]);
        } else {
            // Under v2 an empty consent section hides its header entirely, while under v1 the
            // header stays with a generic title from the model and only the list and separator are
            // hidden.
            if (mVendorsViewModel.shouldUseV2()) {
                headerView.setVisibility(View.GONE);
            } else {
                // Fill title if CMP intends to use Transparency & Consent V1
                consentDataProcessingTitleView.setText(mVendorsViewModel.getConsentDataProcessingTitle());
            }

            // Hide content view if it is empty
            consentDataProcessingContentView.setVisibility(View.GONE);
            contentView.findViewById(R.id.vendor_consent_separator).setVisibility(View.GONE);
        }
    }

    private void fillAdditionalDataProcessing(View contentView, Vendor vendor) {
        // Additional data processing
        final TextView additionalDataProcessingTitleView = contentView.findViewById(R.id.vendor_additional_dataprocessing_title);
        final TextView additionalDataProcessingContentView = contentView.findViewById(R.id.vendor_additional_dataprocessing_list);
        boolean shouldShowAdditionalDataProcessing = mVendorsViewModel.shouldShowAdditionalDataProcessing(vendor);

        if (shouldShowAdditionalDataProcessing) {
            // Fill additional data processing data
            additionalDataProcessingTitleView.setText(mVendorsViewModel.getAdditionalDataProcessingTitle());

            String text = mVendorsViewModel.getAdditionalDataProcessingText(vendor);
            additionalDataProcessingContentView.setText(text);
        } else {
            additionalDataProcessingTitleView.setVisibility(View.GONE);
            additionalDataProcessingContentView.setVisibility(View.GONE);

            // Hide separator
            contentView.findViewById(R.id.vendor_additional_dataprocessing_separator).setVisibility(View.GONE);
        }
    }

    private void fillPrivacyPolicy(View contentView, @NonNull Vendor vendor) {
        final TextView privacyPolicyView = contentView.findViewById(R.id.vendor_privacy_policy_disclaimer);

        // Set disclaimer
        privacyPolicyView.setText(Html.fromHtml(mVendorsViewModel.getPrivacyPolicyDisclaimer(vendor)));
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Set link text color if not default
        if (mVendorsViewModel.getIsLinkColorSet()) {
            privacyPolicyView.setLinkTextColor(mVendorsViewModel.getLinkColor());
        }
    }

    private void fillCookieSection(View contentView, @NonNull Vendor vendor) {
        final TextView titleView = contentView.findViewById(R.id.vendor_cookies_section_title);

        final TextView disclaimerView = contentView.findViewById(R.id.vendor_cookies_section_disclaimer);

        boolean shouldDisplayCookieSection = mVendorsViewModel.shouldDisplayCookieSection(vendor);
        // Unlike the other sections, hiding the cookie section hides only its title and
        // disclaimer, with no separator.
        if (shouldDisplayCookieSection) {
            titleView.setText(mVendorsViewModel.getCookieSectionTitle());

            String cookieDisclaimer = mVendorsViewModel.getCookieDisclaimer(vendor);
            disclaimerView.setText(cookieDisclaimer);
        } else {
            // Hide cookie section
            titleView.setVisibility(View.GONE);
            disclaimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Built once from a method reference so the close button always dismisses this dialog.
     */
    private final View.OnClickListener mCloseClickListener = this::onCloseClicked;

    private void onCloseClicked(View view) {
        dismiss();
    }

}
