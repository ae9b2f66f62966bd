/*
 * A bottom-sheet dialog that shows the purpose currently selected in PurposesViewModel, with its
 * texts and tristate switches for consent and legitimate interest. onCreate builds the view model
 * from the Didomi singleton for the host activity, and setupDialog builds the whole content view
 * and hands it to the dialog. Switch changes are passed straight to the view model. A consent
 * change also recomputes the save bar through updateSaveVisibility, which close does as well.
 * onActivityCreated reports the screen as loaded, and onResume scrolls back to the top.
 */
package io.didomi.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.purpose.PurposesViewModel;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.view.SaveView;

import org.jetbrains.annotations.NotNull;

/**
 * The content is set in setupDialog rather than onCreateView, so the bottom sheet can be set up
 * right after the view is attached.
 */
public class PurposeDetailFragment extends BottomSheetDialogFragment {

    public static final String TAG = "io.didomi.dialog.PURPOSE_DETAIL";

    /**
     * Set in setupDialog and still null if setup stopped early, which is why onResume checks it.
     */
    private NestedScrollView scrollView;
    private PurposesViewModel viewModel;
    private View shadow;
    private SaveView saveView;

    /**
     * Shared by the close button and onCancel, so the view model hears of the close either way.
     */
    private void closeDetailScreen() {
        viewModel.onPurposeDetailScreenCloseClicked();
        updateSaveVisibility();
    }

    private void onCloseButtonClicked(View view) {
        closeDetailScreen();
        dismiss();
    }

    private final View.OnClickListener closeClickListener = this::onCloseButtonClicked;

    /**
     * Passes the new consent value to the view model, then recomputes the save bar, since the
     * purpose's defined state may have changed.
     */
    private void applyConsent(Purpose purpose, RMTristateSwitch switchView, int value) {
        viewModel.onPurposeDetailConsentSwitchToggled(purpose, value);
        updateSaveVisibility();
    }

    /**
     * Essential purposes get no save bar (GONE). Otherwise the bar is shown, and save is enabled
     * only once the view model reports the selected purpose as defined.
     */
    private void updateSaveVisibility() {
        if (viewModel.isSelectedPurposeEssential()) {
            shadow.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        } else {
            shadow.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);

            if (viewModel.isSelectedPurposeDefined()) {
                saveView.enableSave();
            } else {
                saveView.disableSave();
            }
        }
    }

    /**
     * Save only dismisses; changes were already passed to the view model as each switch moved.
     */
    private void onSaveClicked(View view) {
        dismiss();
    }

    /**
     * Only forwards the value; the save bar is not recomputed after a legitimate-interest change.
     */
    private void applyLegIntConsent(Purpose purpose, RMTristateSwitch switchView, int value) {
        viewModel.onPurposeDetailLegIntSwitchToggled(purpose, value);
    }

    /**
     * Added with a tag and no container so DialogFragment shows itself; commitAllowingStateLoss
     * avoids an exception after the state is saved.
     */
    public static void show(FragmentManager fragmentManager) {
        final PurposeDetailFragment fragment = new PurposeDetailFragment();
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * The loaded notice is sent only when onCreate obtained a view model.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewModel != null) {
            viewModel.onPurposeDetailScreenLoaded();
        }
    }

    /**
     * Runs on back or an outside tap, before the library's own cancel handling.
     */
    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        closeDetailScreen();
        super.onCancel(dialog);
    }

    /**
     * If there is no activity, this returns with viewModel null; a DidomiNotReadyException
     * dismisses instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            final Didomi didomi = Didomi.getInstance();
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            viewModel = (PurposesViewModel) ViewModelsFactory.createPurposesViewModelFactory(didomi.getConfigurationRepository(), didomi.getEventsRepository(), didomi.getVendorRepository(), didomi.getLanguagesHelper(), didomi.getConsentRepository(), didomi.getContextHelper())
                    .getModel(activity);
        } catch (DidomiNotReadyException e) {
            Log.i("Trying to create fragment when SDK is not ready; abort.");
            dismiss();
        }
    }

    /**
     * Every resume resets the scroll to the top, when the content exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Overrides a library-restricted method, hence the lint suppression. Without a view model the
     * sheet closes before any content is built.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NotNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (viewModel == null) {
            dismiss();
            return;
        }
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_purpose_detail, null);

        PreferencesTitleUtil.displayPreferencesTitle(contentView, viewModel.getTitle());

        // A purpose must be selected before this sheet opens; otherwise it closes and shadow,
        // saveView and scrollView stay null.
        Purpose purpose = viewModel.getSelectedPurpose().getValue();
        if (null == purpose) {
            Log.e("Purpose not initialized, abort.");
            dismiss();
            return;
        }

        // Add custom elements
        RMTristateSwitch purposeSwitch = contentView.findViewById(R.id.purpose_item_consent_switch);
        // Starts from the view model's consent state, or state 1 when that is null.
        purposeSwitch.setState(viewModel.getSelectedPurposeConsentState().getValue() == null ? 1 : viewModel.getSelectedPurposeConsentState().getValue());
        purposeSwitch.addSwitchObserver((numberState, value) -> applyConsent(purpose, numberState, value));
        TextView purposeName = contentView.findViewById(R.id.purpose_title);
        purposeName.setText(viewModel.getPurposeName(purpose));
        TextView purposeDescription = contentView.findViewById(R.id.purpose_description);
        purposeDescription.setText(viewModel.getPurposeDescription(purpose));
        // Visibility is based on the purpose's own description, while the text shown comes from
        // the view model.
        if (TextUtils.isEmpty(purpose.getDescription())) {
            purposeDescription.setVisibility(View.GONE);
        }
        TextView purposeLegal = contentView.findViewById(R.id.purpose_description_legal);
        if (viewModel.shouldShowDescriptionLegal()) {
            purposeLegal.setText(viewModel.getPurposeDescriptionLegal());
        } else {
            purposeLegal.setVisibility(View.GONE);
        }

        TextView consentTitle = contentView.findViewById(R.id.purpose_consent_title);
        consentTitle.setText(viewModel.getConsentToggleText());
        LinearLayout consentView = contentView.findViewById(R.id.purpose_consent);
        // The consent row is hidden for essential purposes and for purposes that are not
        // consent-based.
        if (purpose.isEssential() || !purpose.isConsent()) {
            consentView.setVisibility(View.GONE);
        }

        // The legitimate-interest row needs shouldUseV2 true, a purpose with legitimate interest
        // and isSpecialFeature false. Its switch starts at 2 when enabled and 0 otherwise, never
        // at 1.
        if (!viewModel.shouldUseV2() || !purpose.isLegitimateInterest() || viewModel.isSpecialFeature()) {
            LinearLayout legIntView = contentView.findViewById(R.id.purpose_leg_int);
            legIntView.setVisibility(View.GONE);
        } else {
            RMTristateSwitch legIntSwitch = contentView.findViewById(R.id.purpose_item_leg_int_switch);
            legIntSwitch.setState(viewModel.isLegitimatePurposeEnabled(purpose) ? 2 : 0);
            legIntSwitch.addSwitchObserver((numberState, value) -> applyLegIntConsent(purpose, numberState, value));
            TextView legIntTitle = contentView.findViewById(R.id.purpose_leg_int_title);
            legIntTitle.setText(viewModel.getLegitimateInterestToggleText());
        }

        if (!viewModel.shouldDisplaySwitchesSeparator(purpose)) {
            View switchesSeparator = contentView.findViewById(R.id.purpose_switches_separator);
            switchesSeparator.setVisibility(View.GONE);
        }

        scrollView = contentView.findViewById(R.id.purpose_scroll_view);

        ImageButton closeButton = contentView.findViewById(R.id.button_preferences_close);
        closeButton.setOnClickListener(closeClickListener);
        saveView = contentView.findViewById(R.id.save_view);
        saveView.setDescriptionText(viewModel.getSaveButtonDescriptionText());
        saveView.saveButton.setOnClickListener(this::onSaveClicked);
        saveView.saveButton.setBackground(viewModel.getHighlightBackground());
        saveView.saveButton.setTextColor(viewModel.getHighlightTextColor());
        saveView.saveButton.setText(viewModel.getSaveButtonLabel());
        ImageView logo = saveView.findViewById(R.id.logo_bottom_bar_save);
        boolean shouldHide = viewModel.shouldHideDidomiLogo(false);
        if (shouldHide) {
            logo.setVisibility(View.INVISIBLE);
        } else {
            logo.setVisibility(View.VISIBLE);
        }
        shadow = contentView.findViewById(R.id.shadow);
        // The content must be set before BottomSheetBehavior.from, since design_bottom_sheet is
        // the dialog's wrapper around this content.
        dialog.setContentView(contentView);
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) dialog.findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setPeekHeight(5000);

        // Sets the first save bar state once shadow and saveView have been found.
        updateSaveVisibility();
    }
}
