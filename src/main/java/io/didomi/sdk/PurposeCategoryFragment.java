/*
 * A bottom-sheet dialog that lists the purposes of the category currently selected in
 * PurposesViewModel and lets the user set them all at once or one by one. onCreate builds the view
 * model from the Didomi singleton for the host activity. If the SDK is not ready, the view model
 * stays null and every later callback skips its work. onViewCreated binds the texts, fills
 * PurposesAdapter with the category's display items, wires the tristate category switch, the close
 * and save buttons, and observes the selected purpose's consent and legitimate-interest LiveData.
 * Each change goes to the view model first, then refreshes adapter rows, then calls refreshViews,
 * which reads the category state back from the view model.
 */
package io.didomi.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.purpose.OnPurposeToggleListener;
import io.didomi.sdk.purpose.PurposeCategory;
import io.didomi.sdk.purpose.PurposesViewModel;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.view.SaveView;

import org.jetbrains.annotations.NotNull;

/**
 * Extends BottomSheetDialogFragment, so the layout from onCreateView is placed inside the
 * library's bottom sheet that onStart later expands.
 */
public class PurposeCategoryFragment extends BottomSheetDialogFragment {

    /**
     * Fragment tag used by show when adding this sheet to a FragmentManager.
     */
    public static final String TAG = "io.didomi.dialog.CATEGORY_DETAIL";

    private SaveView saveView;
    private PurposesViewModel viewModel;
    private PurposesAdapter adapter;
    private View shadow;
    private RMTristateSwitch allPurposesSwitch;
    private TextView essentialText;

    /**
     * Row clicks in the adapter open a nested category sheet or the purpose detail sheet on the
     * parent fragment manager, so the new sheet is a sibling of this one rather than a child.
     */
    private final PurposesAdapter.PurposesCallback callback = new PurposesAdapter.PurposesCallback() {

        @Override
        public void showCategoryDetails() {
            PurposeCategoryFragment.show(getParentFragmentManager());
        }

        @Override
        public void showDetails() {
            PurposeDetailFragment.show(getParentFragmentManager());
        }
    };

    /**
     * The view model must be updated before the display items are rebuilt, or the rows would show
     * the old states. A full notifyDataSetChanged is used because a category-wide change can alter
     * every purpose row.
     */
    private void applyCategorySwitchState() {
        // Update the category status
        viewModel.onCategorySwitchToggled(viewModel.getSelectedCategory().getValue(), allPurposesSwitch.getState());

        // Refresh data in the adapter
        adapter.updateRecyclerItems(viewModel.createPurposesDisplayItemsForCategory(viewModel.getSelectedCategory().getValue()));
        adapter.notifyDataSetChanged();

        // Update the other UI components
        refreshViews();
    }

    /**
     * Cycles the category switch 0 → 1 → 2 → 0; for example, a click at state 2 sets 0 before
     * applying it. Any other state is left as is but still applied. The animation is turned off so
     * the jump shows at once, then set back to 150. refreshViews, reached through
     * applyCategorySwitchState, may then overwrite the switch with the state the view model
     * computes.
     */
    private void cycleSwitchState(View clickedView) {
        allPurposesSwitch.setAnimationDuration(0);
        if(allPurposesSwitch.getState() == 0) {
            allPurposesSwitch.setState(1);
        } else if(allPurposesSwitch.getState() == 1) {
            allPurposesSwitch.setState(2);
        } else if(allPurposesSwitch.getState() == 2) {
            allPurposesSwitch.setState(0);
        }
        applyCategorySwitchState();
        allPurposesSwitch.setAnimationDuration(150);
    }

    private final View.OnClickListener switchClickListener = this::cycleSwitchState;

    /**
     * Unlike a category change, a single purpose change rebuilds only that purpose's row, looked
     * up by its id.
     */
    private void applyPurposeConsent(Purpose purpose, int value) {
        viewModel.onPurposeConsentChanged(purpose, value);

        // Update the adapter
        adapter.updatePurposeListItem(purpose.getId());

        // Update the other UI components
        refreshViews();
    }

    /**
     * Observer for the selected purpose's consent state. It does nothing while no purpose is
     * selected or when the emitted value is null.
     */
    private void onConsentStateChanged(Integer newConsentState) {
        Purpose selectedPurpose = viewModel.getSelectedPurpose().getValue();
        if (selectedPurpose == null) return;

        if (newConsentState != null) {
            applyPurposeConsent(viewModel.getSelectedPurpose().getValue(), newConsentState);
        }
    }

    /**
     * Shared by the close button and onCancel, so the view model hears of the close however the
     * sheet is left.
     */
    private void closeCategoryScreen() {
        viewModel.onCategoryDetailScreenCloseClicked();
        refreshViews();
    }

    private void onCloseButtonClicked(View view) {
        closeCategoryScreen();
        dismiss();
    }

    /**
     * Same flow as applyPurposeConsent, but for the legitimate-interest value.
     */
    private void applyLegIntConsent(Purpose purpose, int value) {
        viewModel.onPurposeLegIntChanged(purpose, value);

        // Update the adapter
        adapter.updatePurposeListItem(purpose.getId());

        // Update the other UI components
        refreshViews();
    }

    /**
     * Legitimate-interest changes are applied only when a purpose is selected and the view model
     * says that purpose's legitimate-interest state should be handled.
     */
    private void onLegIntStateChanged(Integer newLegIntState) {
        Purpose selectedPurpose = viewModel.getSelectedPurpose().getValue();
        if (selectedPurpose == null || !viewModel.shouldHandleLegitimateInterestState(selectedPurpose)) return;

        if (newLegIntState != null) {
            applyLegIntConsent(selectedPurpose, newLegIntState);
        }
    }

    /**
     * Adding the fragment with a tag and no container lets DialogFragment show itself as a dialog.
     * commitAllowingStateLoss avoids an exception if the manager's state has already been saved.
     */
    public static void show(FragmentManager fragmentManager) {
        final PurposeCategoryFragment fragment = new PurposeCategoryFragment();
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Refresh UI according to the current category state
     */
    private void refreshViews() {
        // Update switch state
        int switchState = viewModel.getCategorySwitchStatus(viewModel.getSelectedCategory().getValue());
        // The computed state is stored in the view model as well as shown, so the stored category
        // state matches what the switch displays.
        viewModel.setSelectedCategoryState(switchState);
        allPurposesSwitch.setState(switchState);

        // Update save button
        if (viewModel.areAllPurposesDefinedForCategory(viewModel.getSelectedCategory().getValue())) {
            saveView.enableSave();
        } else {
            saveView.disableSave();
        }

        // Update visibility for the save bar
        if (viewModel.isCategoryEssential(viewModel.getSelectedCategory().getValue())) {
            shadow.setVisibility(View.INVISIBLE);
            saveView.setVisibility(View.INVISIBLE);
            essentialText.setVisibility(View.VISIBLE);
            allPurposesSwitch.setVisibility(View.INVISIBLE);
        } else {
            shadow.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
            essentialText.setVisibility(View.GONE);
            allPurposesSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save only dismisses the sheet; the purpose changes were already passed to the view model as
     * each one happened.
     */
    private void onSaveClicked(View view) {
        dismiss();
    }

    /**
     * Clears the selected purpose on every dismissal, whether from save, close or an aborted
     * setup.
     */
    @Override
    public void dismiss() {
        // The view model is missing when the SDK was not ready in onCreate
        if (viewModel != null) {
            viewModel.resetSelectedPurpose();
        }
        super.dismiss();
    }

    /**
     * Runs when the sheet is cancelled by back or an outside tap, so the view model also gets the
     * close notice there.
     */
    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        closeCategoryScreen();
        super.onCancel(dialog);
    }

    /**
     * If there is no activity, this returns with viewModel null and no dismiss; a
     * DidomiNotReadyException dismisses instead.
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

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Whether back or an outside tap may cancel the sheet is decided by the view model, and
        // only when it exists.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (viewModel != null) {
            setCancelable(viewModel.shouldBeCancelable());
        }
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null here means no view is created, so onViewCreated, which uses viewModel
        // without a check, is not reached.
        if (viewModel == null) {
            return null;
        }
        // Inflated with no parent, so layout params from a container are not applied.
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.fragment_purposes_category, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (viewModel != null) {
            // Drops both observers registered in onViewCreated before the view goes away.
            viewModel.getSelectedPurposeConsentState().removeObservers(getViewLifecycleOwner());
            viewModel.getSelectedPurposeLegIntState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet fully expanded, stops it being dragged away, and uses a 5000 px peek
        // height so collapsing does not leave a partial sheet.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) getDialog().findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setPeekHeight(5000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferencesTitleUtil.displayPreferencesTitle(view, viewModel.getTitle());

        PurposeCategory category = viewModel.getSelectedCategory().getValue();

        // A category must have been selected before this sheet opens; without one it closes at
        // once.
        if (category == null) {
            Log.e("Category not initialized, abort.");
            dismiss();
            return;
        }

        allPurposesSwitch = view.findViewById(R.id.switch_all_purposes);
        allPurposesSwitch.setOnClickListener(switchClickListener);

        essentialText = view.findViewById(R.id.category_essential_text);
        essentialText.setText(viewModel.getEssentialPurposeText());

        TextView categoryName = view.findViewById(R.id.category_name);
        categoryName.setText(viewModel.getCategoryName(category));
        TextView categoryDescription = view.findViewById(R.id.category_description);
        CharSequence categoryDescriptionText = viewModel.getCategoryDescription(category);
        categoryDescription.setText(categoryDescriptionText);
        // The description view is hidden when the view model returns null or empty text.
        if (TextUtils.isEmpty(categoryDescriptionText)) {
            categoryDescription.setVisibility(View.GONE);
        }
        TextView purposes = view.findViewById(R.id.purposes_section_title);
        purposes.setText(viewModel.getAllPurposesText());

        // The adapter shares this view model. Purpose toggles come back through toggleListener and
        // row clicks through callback.
        adapter = new PurposesAdapter(viewModel, callback);
        adapter.setOnPurposeToggleListener(toggleListener);
        adapter.updateRecyclerItems(viewModel.createPurposesDisplayItemsForCategory(viewModel.getSelectedCategory().getValue()));
        adapter.notifyDataSetChanged();

        RecyclerView recyclerView = view.findViewById(R.id.purposes_view);
        // Nested scrolling is off, so the list does not scroll on its own inside the sheet.
        recyclerView.setScrollContainer(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

        ImageButton closeButton = view.findViewById(R.id.button_preferences_close);
        closeButton.setOnClickListener(this::onCloseButtonClicked);

        saveView = view.findViewById(R.id.purposes_bottom_bar);
        saveView.setDescriptionText(viewModel.getSaveButtonDescriptionText());
        saveView.saveButton.setOnClickListener(this::onSaveClicked);
        saveView.saveButton.setBackground(viewModel.getHighlightBackground());
        saveView.saveButton.setTextColor(viewModel.getHighlightTextColor());
        saveView.saveButton.setText(viewModel.getSaveButtonLabel());
        ImageView logo = saveView.findViewById(R.id.logo_bottom_bar_save);
        // The logo is made INVISIBLE rather than GONE, so the save bar keeps its layout.
        boolean shouldHide = viewModel.shouldHideDidomiLogo(false);
        if (shouldHide) {
            logo.setVisibility(View.INVISIBLE);
        } else {
            logo.setVisibility(View.VISIBLE);
        }

        shadow = view.findViewById(R.id.shadow);

        // Observers are bound to the view lifecycle, so they stop at onDestroyView and are also
        // removed there explicitly.
        viewModel.getSelectedPurposeConsentState().observe(getViewLifecycleOwner(), this::onConsentStateChanged);
        viewModel.getSelectedPurposeLegIntState().observe(getViewLifecycleOwner(), this::onLegIntStateChanged);

        // Notifies the view model that the screen was loaded, then sets the switch, save bar and
        // essential state for the first time.
        viewModel.onCategoryDetailScreenLoaded();
        refreshViews();
    }

    /**
     * Listener for toggle action
     */
    private final OnPurposeToggleListener toggleListener = new OnPurposeToggleListener() {

        // Category changes are handled by switchClickListener on the category switch, not by the
        // adapter.
        @Override
        public void onCategoryToggled(PurposeCategory category, int state) {
            // Nothing to do
        }

        // Records the toggle in the view model and mirrors it into the selected purpose's consent
        // state before redrawing that row and the category controls.
        @Override
        public void onPurposeToggled(Purpose purpose, int state) {
            viewModel.onPurposeSwitchToggled(purpose, state);

            viewModel.setSelectedPurposeConsentState(state);
            adapter.updatePurposeListItem(purpose.getId());

            refreshViews();
        }
    };
}
