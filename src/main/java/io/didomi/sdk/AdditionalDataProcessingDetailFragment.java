/*
 * Shows the name, description and legal description of one additional data processing in a bottom
 * sheet that opens fully expanded and cannot be swiped away. createAndShow stores the fragment
 * manager and then adds the fragment under TAG. onCreate builds the view model from Didomi's
 * repositories, passing the hosting activity to getModel. setupDialog fills the layout from that
 * view model, or dismisses the sheet when the view model is missing or not initialized. The close
 * button clears the view model's selected item before dismissing, and every resume scrolls the
 * content back to the top.
 */
package io.didomi.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.purpose.DataProcessingDetailsViewModel;
import io.didomi.sdk.utils.PreferencesTitleUtil;

public class AdditionalDataProcessingDetailFragment extends BottomSheetDialogFragment {

    /**
     * Stays null if onCreate finds no activity or the SDK is not ready; setupDialog checks for
     * that.
     */
    private DataProcessingDetailsViewModel viewModel;
    public static final String TAG = "io.didomi.dialog.ADDITIONAL_DATA_PROCESSING_DETAIL";
    /**
     * One listener is built per fragment from a method reference and reused for the close button.
     */
    private final View.OnClickListener closeListener = this::onCloseClicked;
    /**
     * Set only through createAndShow; prepareAndShow dereferences it, so it must be set before
     * that call.
     */
    private FragmentManager fragmentManager;
    /**
     * Assigned in setupDialog, so it is null before the dialog is built, which onResume checks
     * for.
     */
    private NestedScrollView scrollView;

    public AdditionalDataProcessingDetailFragment() {

    }

    /**
     * Order matters here: the manager has to be stored before prepareAndShow begins a transaction
     * on it.
     */
    public static void createAndShow(FragmentManager fragmentManager) {
        AdditionalDataProcessingDetailFragment fragment = new AdditionalDataProcessingDetailFragment();
        fragment.setFragmentManager(fragmentManager);
        fragment.prepareAndShow();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            Didomi didomi = Didomi.getInstance();
            FragmentActivity activity = getActivity();
            // Returning here leaves viewModel null, so setupDialog later dismisses the sheet
            // instead of filling it.
            if (activity == null) {
                return;
            }

            viewModel = (DataProcessingDetailsViewModel) ViewModelsFactory.createDataProcessingDetailsViewModelFactory(
                    didomi.getConfigurationRepository(),
                    didomi.getEventsRepository(),
                    didomi.getLanguagesHelper()
            ).getModel(activity);
        } catch (DidomiNotReadyException e) {
            android.util.Log.i("Didomi", "Trying to create fragment when SDK is not ready; abort.");
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting to (0, 0) on each resume means a reopened sheet starts at the top rather than
        // at the old scroll position.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    private void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void onCloseClicked(View view) {
        // Only this close path clears the selection; onCancel just calls super, so a cancel does
        // not touch the view model.
        viewModel.setSelectedItem(null);
        dismiss();
    }

    public void prepareAndShow() {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.add(this, TAG);
        // Allowing state loss lets the add go through even after the host has saved its state, but
        // the transaction may then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The layout is inflated before the check, and the result is thrown away if the sheet is
        // dismissed.
        View contentView = View.inflate(getContext(), R.layout.fragment_additional_data_processing_detail, null);
        // A missing or uninitialized view model has nothing to show, so the sheet closes.
        if (viewModel == null || !viewModel.isInitialized()) {
            Log.e("Additional data processing not initialized, abort.");
            dismiss();
            return;
        }

        PreferencesTitleUtil.displayPreferencesTitle(contentView, viewModel.getAppTitle());

        ((TextView) contentView.findViewById(R.id.data_processing_title)).setText(viewModel.getName());

        TextView descriptionTextView = contentView.findViewById(R.id.data_processing_description);
        String description = viewModel.getDescription();
        // TextUtils.isEmpty treats both null and "" as empty, and GONE removes the view from the
        // layout so it leaves no blank gap.
        if (TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(description);
        }

        TextView descriptionLegalTextView = contentView.findViewById(R.id.data_processing_description_legal);
        String descriptionLegal = viewModel.getDescriptionLegal();
        // Same rule as the description: a null or empty legal text hides its view.
        if (TextUtils.isEmpty(descriptionLegal)) {
            descriptionLegalTextView.setVisibility(View.GONE);
        } else {
            descriptionLegalTextView.setText(descriptionLegal);
        }

        // Close button
        ImageButton closeButton = contentView.findViewById(R.id.button_preferences_close);
        closeButton.setOnClickListener(closeListener);

        scrollView = (NestedScrollView) contentView.findViewById(R.id.data_processing_scroll_view);

        dialog.setContentView(contentView);
        // The behavior is taken from the Material container that wraps the content set on the line
        // above, so setContentView has to run first.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) dialog.findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);
        // A 5000-pixel peek height keeps the sheet from dropping to a short collapsed strip,
        // working together with the expanded state and setHideable(false).
        bottomSheetBehavior.setPeekHeight(5000);
    }
}
