/*
 * Bottom-sheet dialog that lists consent purposes and purpose categories with their toggles, a
 * tri-state switch for all purposes, and either agree/disagree buttons or a save bar. onCreate
 * gets a PurposesViewModel for the hosting activity; if the SDK is not ready it dismisses and
 * leaves the model null, which onCreateView, onStart, onResume, onCancel and onCreateDialog check
 * first. onViewCreated binds the views, fills the PurposesAdapter and observes the model's
 * selected purpose and category state. Toggles and state changes end in updateButtons, which
 * recomputes the scroll indicator, the bulk switch and the button bar. While resumed, a coroutine
 * job watches the preferences state and dismisses the dialog when preferences become disabled.
 */
package io.didomi.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.purpose.DataProcessingDetailsViewModel;
import io.didomi.sdk.purpose.OnPurposeToggleListener;
import io.didomi.sdk.purpose.PurposeCategory;
import io.didomi.sdk.purpose.PurposesViewModel;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.utils.extension.FragmentKt;
import io.didomi.sdk.view.SaveView;

import kotlin.Unit;

import kotlinx.coroutines.Job;

/**
 * Fragment displaying the various purposes and vendors categories and their toggles
 */
public class PurposesFragment extends BottomSheetDialogFragment implements VendorsFragment.OnVendorsDismissedListener {

    /**
     * Tag under which show() adds this fragment to the fragment manager.
     */
    public static final String TAG = "io.didomi.dialog.PURPOSES";
    /**
     * Argument key: when true on a fresh creation, onViewCreated opens the vendors screen at once.
     */
    public static final String OPEN_VENDORS = "OPEN_VENDORS";

    private PurposesAdapter mAdapter;
    private PurposesViewModel mViewModel;
    private NestedScrollView mScrollView;
    private Button mAgreeButton;
    private Button mDisagreeButton;
    private View mAgreeDisagreeContainer;
    private SaveView mSaveView;
    private RMTristateSwitch mAllPurposesSwitch;
    private TextView mVendorsLabel;
    private TextView mScrollIndicatorText;
    /**
     * Becomes non-null once the fade-out has started, so updateScrollIndicator starts it at most
     * once per fragment instance.
     */
    private AlphaAnimation mScrollIndicatorAnimation;
    /**
     * Preferences-state collector started in each onResume and cancelled in onPause; null before
     * the first resume.
     */
    private Job job = null;

    /**
     * Adapter callbacks that open the category or purpose detail screens on the parent fragment
     * manager.
     */
    private final PurposesAdapter.PurposesCallback callback = new PurposesAdapter.PurposesCallback() {
        @Override
        public void showCategoryDetails() {
            FragmentManager fragmentManager = getParentFragmentManager();
            PurposeCategoryFragment.show(fragmentManager);
        }

        @Override
        public void showDetails() {
            FragmentManager fragmentManager = getParentFragmentManager();
            PurposeDetailFragment.show(fragmentManager);
        }
    };

    /**
     * Reached from the vendors button and, on first creation, from the OPEN_VENDORS argument, so
     * both paths share the duplicate guard.
     */
    private void showVendorsFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();

        // Do not open the vendors screen twice
        if (fragmentManager.findFragmentByTag("io.didomi.dialog.VENDORS") != null) {
            return;
        }

        VendorsFragment.show(fragmentManager);
    }

    private void onSaveClicked(View view) {
        mViewModel.onSaveButtonClicked();
    }

    private void onAgreeAllClicked(View view) {
        mViewModel.onAgreeAllButtonClicked();
    }

    private void onDisagreeAllClicked(View view) {
        mViewModel.onDisagreeAllButtonClicked();
    }

    /**
     * The adapter finds the row by category id, and updateButtons then runs because a changed row
     * can change the bulk switch and the button state.
     */
    private void refreshCategory(PurposeCategory category, int indexInAdapter) {
        mAdapter.updatePurposeListItem(category.getId());
        updateButtons();
    }

    private void refreshPurpose(Purpose purpose, int indexInAdapter) {
        mAdapter.updatePurposeListItem(purpose.getId());
        updateButtons();
    }

    private void onPurposeConsentChanged(Purpose purpose, int indexInAdapter) {
        mAdapter.updatePurposeListItem(purpose.getId());
        updateButtons();
    }

    /**
     * getLocalVisibleRect overwrites the hit rect and returns true when any part of the vendors
     * label is on screen. The flag is only ever set to true here, so reaching the bottom once is
     * permanent; updateButtons runs either way so the UI matches the current flag.
     */
    private void checkScrolledToBottom() {
        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        if (mVendorsLabel.getLocalVisibleRect(scrollBounds)) {
            // The vendors label is visible, the user has scrolled to the bottom
            mViewModel.setHasScrolledToTheBottom(true);
        }
        updateButtons();
    }

    private void onDismissClicked(View view) {
        mViewModel.onDismissButtonClicked();
    }

    private void onVendorsClicked(View view) {
        mViewModel.triggerEvent(new PreferencesClickViewVendorsEvent());
        showVendorsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On DidomiNotReadyException mViewModel stays null, which makes the later lifecycle
        // methods skip their work.
        try {
            Didomi didomi = Didomi.getInstance();
            // The model is obtained for the activity rather than for this fragment, from
            // repositories held by the Didomi singleton.
            mViewModel = (PurposesViewModel) ViewModelsFactory
                    .createPurposesViewModelFactory(
                            didomi.getConfigurationRepository(),
                            didomi.getEventsRepository(),
                            didomi.getVendorRepository(),
                            didomi.getLanguagesHelper(),
                            didomi.getConsentRepository(),
                            didomi.getContextHelper()
                    )
                    .getModel(requireActivity());
            // The purposes-shown API event fires only when getShowWhenConsentIsMissing returns
            // false.
            if (!mViewModel.getShowWhenConsentIsMissing()) {
                didomi.getApiEventsRepository().triggerUIActionShownPurposesEvent();
            }
        } catch (DidomiNotReadyException e) {
            Log.w("Trying to create fragment when SDK is not ready; abort.");
            dismiss();
        }

    }

    /**
     * Each tap cycles LEFT to MIDDLE to RIGHT and back to LEFT; for example, a tap in MIDDLE sets
     * RIGHT and passes RIGHT to the model. Animation is turned off for the change and restored to
     * 150 ms afterwards. updateButtons may then move the switch again to match the model, and the
     * whole list is rebuilt because a bulk change can affect every row.
     */
    private void onAllPurposesSwitchClicked(View view) {
        mAllPurposesSwitch.setAnimationDuration(0);
        if (mAllPurposesSwitch.getState() == RMTristateSwitch.STATE_LEFT) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_MIDDLE);
        } else if (mAllPurposesSwitch.getState() == RMTristateSwitch.STATE_MIDDLE) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_RIGHT);
        } else if (mAllPurposesSwitch.getState() == RMTristateSwitch.STATE_RIGHT) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_LEFT);
        }

        mViewModel.onBulkPurposesSwitchWasToggled(mAllPurposesSwitch.getState());
        updateButtons();
        mAdapter.updateRecyclerItems(mViewModel.createPurposesDisplayItems(getContext()));
        mAdapter.notifyDataSetChanged();

        mAllPurposesSwitch.setAnimationDuration(150);
    }

    /**
     * Three outcomes: while scrolling is still suggested, agree and disagree are shown but
     * disabled at half opacity; when no purpose is defined they are shown and enabled; otherwise
     * the save bar replaces them, and save is enabled only when the model reports enabled plus
     * disabled equals required.
     */
    private void updateButtons() {
        // Hide or show the scroll indicator
        updateScrollIndicator();

        updateAllPurposesSwitch();

        if (mViewModel.shouldSuggestScrolling()) {
            mAgreeButton.setEnabled(false);
            mAgreeButton.setAlpha(.5f);
            mDisagreeButton.setEnabled(false);
            mDisagreeButton.setAlpha(.5f);
            mSaveView.setVisibility(View.GONE);
            mAgreeDisagreeContainer.setVisibility(View.VISIBLE);
        } else if (mViewModel.noPurposeIsDefined()) {
            mAgreeButton.setEnabled(true);
            mAgreeButton.setAlpha(1);
            mDisagreeButton.setEnabled(true);
            mDisagreeButton.setAlpha(1);
            mSaveView.setVisibility(View.GONE);
            mAgreeDisagreeContainer.setVisibility(View.VISIBLE);
        } else {
            mAgreeDisagreeContainer.setVisibility(View.GONE);
            mSaveView.setVisibility(View.VISIBLE);
            if (mViewModel.enabledPlusDisabledEqualRequired() && !mViewModel.shouldSuggestScrolling()) {
                mSaveView.enableSave();
            } else {
                mSaveView.disableSave();
            }
        }
    }

    /**
     * Hides the indicator when consent need not be collected or when disableButtonsUntilScroll is
     * off. Otherwise it fades out only while visible, only after scrolling is no longer suggested,
     * and only if no fade has started yet. If the SDK is not ready, the exception is printed and
     * the indicator is left as it is.
     */
    private void updateScrollIndicator() {
        try {
            if (Didomi.getInstance().shouldConsentBeCollected()) {
                // Fade out the indicator once scrolling is no longer suggested, if enabled by config
                if (mViewModel.getDisableButtonsUntilScroll()) {
                    if (mScrollIndicatorAnimation == null
                            && mScrollIndicatorText.getVisibility() == View.VISIBLE
                            && !mViewModel.shouldSuggestScrolling()) {
                        mScrollIndicatorAnimation = fadeOutAndHide(mScrollIndicatorText);
                    }
                } else {
                    // Hide the indicator if it's disabled by config
                    mScrollIndicatorText.setVisibility(View.GONE);
                }
            } else {
                // Hide the indicator if consent should not be collected
                mScrollIndicatorText.setVisibility(View.GONE);
            }
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null view, the fragment manager does not call onViewCreated, so the view setup
        // never runs without a model.
        if (mViewModel == null) {
            return null;
        }
        return View.inflate(getContext(), R.layout.fragment_purposes, null);
    }

    /**
     * Checks stop once scrolling is no longer suggested, so no work is done on every scroll after
     * the bottom is reached.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!mViewModel.shouldSuggestScrolling()) {
            return;
        }
        checkScrolledToBottom();
    }

    /**
     * All consented maps to RIGHT, all disabled except essentials to LEFT, and any mix to MIDDLE.
     * MIDDLE is set only when the switch is not already there.
     */
    private void updateAllPurposesSwitch() {
        if (mViewModel.areAllPurposesConsentEnabled()) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_RIGHT);
        } else if (mViewModel.areAllPurposesDisabledWithoutEssentials()) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_LEFT);
        } else if (mAllPurposesSwitch.getState() != RMTristateSwitch.STATE_MIDDLE) {
            mAllPurposesSwitch.setState(RMTristateSwitch.STATE_MIDDLE);
        }
    }

    /**
     * Ignored when no purpose is selected, when the model says this purpose's legitimate interest
     * should not be handled, or when the value is null; otherwise the selected purpose's row is
     * refreshed.
     */
    private void onPurposeLegIntStateChanged(Integer newState) {
        Purpose selectedPurpose = mViewModel.getSelectedPurpose().getValue();
        if (selectedPurpose == null || !mViewModel.shouldHandleLegitimateInterestState(selectedPurpose) || null == newState) {
            return;
        }

        refreshPurpose(selectedPurpose, newState);
    }

    /**
     * Refreshes the selected purpose's row when its consent state changes, skipping null purpose
     * or null state.
     */
    private void onPurposeConsentStateChanged(Integer newState) {
        Purpose selectedPurpose = mViewModel.getSelectedPurpose().getValue();
        if (selectedPurpose == null || null == newState) {
            return;
        }

        onPurposeConsentChanged(selectedPurpose, newState);
    }

    /**
     * Refreshes the selected category's row, skipping a null category or null state.
     */
    private void onCategoryStateChanged(Integer newState) {
        PurposeCategory selectedCategory = mViewModel.getSelectedCategory().getValue();
        if (selectedCategory == null || null == newState) {
            return;
        }

        refreshCategory(selectedCategory, newState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAgreeButton = view.findViewById(R.id.button_agree);
        mDisagreeButton = view.findViewById(R.id.button_disagree);

        // These prepare the model's vendors and purposes before the adapter items and the switch
        // state are read from it below.
        mViewModel.loadEnabledVendors();
        mViewModel.preparePurposesForPresentation(view.getContext(), Didomi.getInstance().getVendorRepository().getRequiredPurposes());

        mAgreeDisagreeContainer = view.findViewById(R.id.purposes_agree_disagree_container);
        mSaveView = view.findViewById(R.id.save_view);
        mSaveView.setDescriptionText(mViewModel.getSaveButtonDescriptionText());
        mSaveView.saveButton.setOnClickListener(mSaveClickListener);
        mSaveView.saveButton.setBackground(mViewModel.getHighlightBackground());
        mSaveView.saveButton.setTextColor(mViewModel.getHighlightTextColor());
        mSaveView.saveButton.setText(mViewModel.getSaveButtonLabel());

        mAdapter = new PurposesAdapter(mViewModel, callback);
        mAdapter.setOnPurposeToggleListener(purposeToggleListener);
        mAdapter.updateRecyclerItems(mViewModel.createPurposesDisplayItems(getContext()));
        mAdapter.notifyDataSetChanged();
        final RecyclerView purposesView = view.findViewById(R.id.purposes_view);
        // Nested scrolling is disabled so the outer NestedScrollView does all the scrolling and
        // its listener sees every scroll.
        purposesView.setScrollContainer(false);
        purposesView.setAdapter(mAdapter);
        purposesView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        purposesView.setLayoutManager(layoutManager);

        PreferencesTitleUtil.displayPreferencesTitle(view, mViewModel.getTitle());
        TextView purposesSectionTitle = view.findViewById(R.id.purposes_section_title);
        purposesSectionTitle.setText(mViewModel.getAllPurposesText());
        mAllPurposesSwitch = view.findViewById(R.id.switch_all_purposes);
        mAllPurposesSwitch.setOnClickListener(mAllPurposesClickListener);
        updateAllPurposesSwitch();
        mVendorsLabel = view.findViewById(R.id.purposes_vendors_label);
        mVendorsLabel.setText(mViewModel.getVendorsViewLabel());

        TextView purposesMessage = view.findViewById(R.id.purposes_message);
        // The message is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        purposesMessage.setText(Html.fromHtml(mViewModel.getPurposesMessageText()));
        purposesMessage.setMovementMethod(LinkMovementMethod.getInstance());
        setupAdditionalDataProcessing(view);
        if (mViewModel.getIsLinkColorSet()) {
            purposesMessage.setLinkTextColor(mViewModel.getLinkColor());
        }

        mScrollView = view.findViewById(R.id.purposes_scroll_view);
        // The cast picks NestedScrollView's own listener type over the View listener it also
        // inherits.
        mScrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) this::onScrollChanged);
        View vendorsButton = view.findViewById(R.id.purposes_vendor_button);
        vendorsButton.setOnClickListener(mVendorsClickListener);
        ImageButton closeButton = view.findViewById(R.id.button_preferences_close);
        try {
            // The close button appears only when the model allows dismissal for the given
            // non-partial user status; if the SDK is not ready it stays invisible.
            if (mViewModel.shouldShowDismissButton(!Didomi.getInstance().isUserStatusPartial())) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(mDismissClickListener);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        } catch (DidomiNotReadyException e) {
            closeButton.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

        ImageView logoBottomBar = view.findViewById(R.id.logo_bottom_bar);
        ImageView logoBottomBarSave = mSaveView.findViewById(R.id.logo_bottom_bar_save);
        // Both logos are switched together because either the agree/disagree bar or the save bar
        // may be on screen.
        if (mViewModel.shouldHideDidomiLogo(true)) {
            logoBottomBar.setVisibility(View.INVISIBLE);
            logoBottomBarSave.setVisibility(View.INVISIBLE);
        } else {
            logoBottomBar.setVisibility(View.VISIBLE);
            logoBottomBarSave.setVisibility(View.VISIBLE);
        }
        mAgreeButton.setOnClickListener(mAgreeClickListener);
        mAgreeButton.setText(mViewModel.getAgreeButtonLabel());
        mAgreeButton.setBackground(mViewModel.getHighlightBackground());
        mAgreeButton.setTextColor(mViewModel.getHighlightTextColor());
        mDisagreeButton.setOnClickListener(mDisagreeClickListener);
        mDisagreeButton.setText(mViewModel.getDisagreeButtonLabel());
        mDisagreeButton.setBackground(mViewModel.getRegularBackground());
        mDisagreeButton.setTextColor(mViewModel.getRegularTextColor());

        // We need to wait for the end of the layout cycle to determine if content already fits without scrolling
        view.post(this::checkScrolledToBottom);

        // Assigned after the view.post call above; this works because the posted
        // checkScrolledToBottom, which reaches updateScrollIndicator, runs only after
        // onViewCreated returns.
        mScrollIndicatorText = view.findViewById(R.id.scroll_indicator_text);
        mScrollIndicatorText.setText(mViewModel.getScrollIndicatorText());

        // Observers are tied to the view lifecycle, so they stop with the view and are not
        // delivered to views that have been destroyed.
        mViewModel.getSelectedPurposeConsentState().observe(getViewLifecycleOwner(), this::onPurposeConsentStateChanged);
        mViewModel.getSelectedPurposeLegIntState().observe(getViewLifecycleOwner(), this::onPurposeLegIntStateChanged);
        mViewModel.getSelectedCategoryState().observe(getViewLifecycleOwner(), this::onCategoryStateChanged);

        //If not restored (the fragment is not recreated after a configuration change), open vendors if instructed by the bundle.
        if(savedInstanceState == null) {
            if (getArguments().getBoolean(OPEN_VENDORS, false)) {
                showVendorsFragment();
            }
        }
    }

    @Override
    public void onVendorsDismissed() {
        // Re-reads the vendors label from the model when the vendors screen closes.
        mVendorsLabel.setText(mViewModel.getVendorsViewLabel());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mViewModel == null) {
            return;
        }
        // The Material bottom-sheet container is fully expanded, made non-hideable and given a
        // 5000-pixel peek height, so it opens fully and cannot be swiped away.
        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setPeekHeight(5000);
    }

    /**
     * The callback is built into the clickable text, so tapping a data-processing entry calls
     * showDataProcessingDetails with that entry.
     */
    private void setupAdditionalDataProcessing(@NonNull View view) {
        final PurposesViewModel.ClickableDataProcessingCallback clickableDataProcessingCallback =
                this::showDataProcessingDetails;

        TextView additionalDataProcessing = view.findViewById(R.id.additional_data_processing);
        if (mViewModel.shouldShowAdditionalDataProcessing()) {
            additionalDataProcessing.setText(
                    mViewModel.getAdditionalDataProcessingText(clickableDataProcessingCallback)
            );
            additionalDataProcessing.setMovementMethod(LinkMovementMethod.getInstance());
            // Links take the view's current text color, so they look like the surrounding text.
            additionalDataProcessing.setLinkTextColor(additionalDataProcessing.getCurrentTextColor());
        } else {
            additionalDataProcessing.setVisibility(View.GONE);
        }
    }

    /**
     * The detail model is fetched for the activity, and the selection is set on it before the
     * detail fragment is shown so that screen can read it. It uses the activity's support fragment
     * manager, not the parent one; a null activity or an SDK that is not ready shows nothing.
     */
    private void showDataProcessingDetails(DataProcessing dataProcessing) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Didomi didomi = Didomi.getInstance();
        try {
            DataProcessingDetailsViewModel dataProcessingDetailsViewModel =
                    (DataProcessingDetailsViewModel) ViewModelsFactory.createDataProcessingDetailsViewModelFactory(
                            didomi.getConfigurationRepository(),
                            didomi.getEventsRepository(),
                            didomi.getLanguagesHelper()
                    ).getModel(activity);
            dataProcessingDetailsViewModel.setSelectedItem(dataProcessing);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            AdditionalDataProcessingDetailFragment.createAndShow(fragmentManager);
        } catch (DidomiNotReadyException e) {
            Log.e("Error while setting additional data processing model : " + e);
        }
    }

    /**
     * Field initializers run at construction, so these listeners exist before onViewCreated
     * attaches them, even though they are declared further down.
     */
    private final View.OnClickListener mSaveClickListener = this::onSaveClicked;
    private final View.OnClickListener mAgreeClickListener = this::onAgreeAllClicked;
    private final View.OnClickListener mDisagreeClickListener = this::onDisagreeAllClicked;
    private final View.OnClickListener mDismissClickListener = this::onDismissClicked;
    private final View.OnClickListener mVendorsClickListener = this::onVendorsClicked;
    /**
     * Each toggle updates the model first, then refreshes only the affected row by id, then
     * recomputes buttons and the bulk switch.
     */
    private final OnPurposeToggleListener purposeToggleListener = new OnPurposeToggleListener() {
        @Override
        public void onCategoryToggled(PurposeCategory category, int indexInAdapter) {
            mViewModel.onCategorySwitchToggled(category, indexInAdapter);
            mAdapter.updatePurposeListItem(category.getId());
            updateButtons();
        }

        @Override
        public void onPurposeToggled(Purpose purpose, int indexInAdapter) {
            mViewModel.onPurposeSwitchToggled(purpose, indexInAdapter);
            mAdapter.updatePurposeListItem(purpose.getId());
            updateButtons();
        }
    };
    private final View.OnClickListener mAllPurposesClickListener = this::onAllPurposesSwitchClicked;

    /**
     * One-second fade from opaque to transparent; at the end the view is set to GONE so it stops
     * taking space. The returned animation marks that the fade has started.
     */
    private AlphaAnimation fadeOutAndHide(final View view) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
        return anim;
    }

    @NonNull
    public static PurposesFragment show(@NonNull FragmentManager fragmentManager, boolean showVendors) {
        Bundle args = new Bundle();
        args.putBoolean(OPEN_VENDORS, showVendors);
        PurposesFragment fragment = new PurposesFragment();
        fragment.setArguments(args);
        fragmentManager
                .beginTransaction()
                .add(fragment, PurposesFragment.TAG)
                .commitAllowingStateLoss();

        return fragment;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mViewModel != null) {
            mViewModel.onViewCancelled();
        }
    }

    @Override
    public void onPause() {
        if (job != null) {
            job.cancel(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel == null) {
            return;
        }
        mScrollView.scrollTo(0, 0);

        job = FragmentKt.registerStateFlow(this, Didomi.getInstance().getPreferencesStateRepository().getPreferencesState(), this::onPreferencesStateChanged);
    }

    /**
     * Returns Unit, as the Kotlin callback type requires, after dismissing the dialog when
     * preferences are disabled.
     */
    private Unit onPreferencesStateChanged(Boolean
                                                   enablePreferences) {
        if (!enablePreferences) {
            dismiss();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        if (mViewModel != null) {
            mViewModel.getSelectedPurposeConsentState().removeObservers(getViewLifecycleOwner());
            mViewModel.getSelectedPurposeLegIntState().removeObservers(getViewLifecycleOwner());
            mViewModel.getSelectedCategoryState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (mViewModel != null) {
            setCancelable(mViewModel.shouldBeCancelable());
        }
        return dialog;
    }
}
