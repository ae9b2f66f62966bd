/*
 * Shows the consent notice as a bottom sheet that the user cannot cancel. show adds the fragment
 * under TAG. onCreate builds a ConsentNoticeViewModel with this fragment passed to getModel.
 * onCreateView inflates the notice and hands the view, the view model and the button callback to
 * ConsentNoticeFragmentHelper. While the fragment is resumed it collects the SDK's notice state
 * and dismisses itself when the notice stops being visible. onPause cancels that collection.
 */
package io.didomi.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.notice.ConsentNoticeViewModel;
import io.didomi.sdk.utils.extension.FragmentKt;

import kotlinx.coroutines.Job;

public class ConsentNoticeBottomFragment extends BottomSheetDialogFragment {
    private ConsentNoticeViewModel viewModel;

    public static final String TAG = "io.didomi.dialog.CONSENT_BOTTOM";
    /**
     * Agree and disagree go only to the view model. Learn more records the click and then opens
     * preferences, while go-to-vendors opens preferences on the "vendors" view. If the SDK is not
     * ready, the stack trace is printed and nothing opens.
     */
    private final ConsentNoticeFragmentHelper.Callback callback = new ConsentNoticeFragmentHelper.Callback() {
        @Override
        public void onAgree() {
            viewModel.onAgreeButtonClicked();
        }

        @Override
        public void onDisagree() {
            viewModel.onDisagreeButtonClicked();
        }

        @Override
        public void onGoToVendors() {
            try {
                Didomi.getInstance().showPreferences(getActivity(), "vendors");
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLearnMore() {
            viewModel.onLearnMoreButtonClicked();
            try {
                Didomi.getInstance().showPreferences(getActivity());
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds the notice-state collection from the latest onResume; it is null until the first
     * resume.
     */
    private Job stateJob = null;


    public static void show(@NonNull FragmentManager fragmentManager) {
        ConsentNoticeBottomFragment fragment = new ConsentNoticeBottomFragment();
        // A non-cancelable fragment ignores back presses and outside taps, so the sheet closes
        // through dismiss calls such as the one in the notice-state observer.
        fragment.setCancelable(false);
        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Didomi didomi = Didomi.getInstance();

            viewModel = (ConsentNoticeViewModel) ViewModelsFactory.createConsentNoticeViewModelFactory(
                    didomi.getConfigurationRepository(),
                    didomi.getEventsRepository(),
                    didomi.getLanguagesHelper()
            ).getModel(this);
        } catch (DidomiNotReadyException e) {
            Log.w("Trying to create fragment when SDK is not ready; abort.");
            dismiss();
        }
    }

    /**
     * Runs from the show listener, once the sheet has a height. It sets the peek height to that
     * full height, so the collapsed state shows the whole notice, and requests a layout so the
     * change takes effect. If the sheet container is not found, nothing happens.
     */
    private static void expandBottomSheet(DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(bottomSheet.getHeight());
            coordinator.getParent().requestLayout();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view model means onCreate hit a not-ready SDK and called dismiss, so no view is
        // built.
        if (viewModel == null) {
            return null;
        }

        View fragmentView = inflater.inflate(R.layout.fragment_consent_notice, container, false);

        new ConsentNoticeFragmentHelper(fragmentView, viewModel, callback).setupView();

        if (getDialog() !=null){
            getDialog().setOnShowListener(dialog -> expandBottomSheet(dialog));
        }

        return fragmentView;
    }



    @Override
    public void onPause() {
        if (stateJob != null) {
            // Cancelling with a null cause stops the collection, so a paused fragment does not
            // react to notice-state changes.
            stateJob.cancel(null);
        }
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The job is recreated on each resume to pair with the cancel in onPause. A false value
        // dismisses the sheet, a true value leaves it shown, and the lambda returns null because
        // it has no result to give.
        stateJob = FragmentKt.registerStateFlow(this, Didomi.getInstance().getNoticeStateProvider().getNoticeState(), (Boolean isNoticeVisible) -> {
            if (!isNoticeVisible) {
                dismiss();
            }
            return null;
        });
    }
}
