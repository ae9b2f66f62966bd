package io.didomi.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import io.didomi.sdk.common.ViewModelsFactory;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.notice.ConsentNoticeViewModel;
import io.didomi.sdk.utils.extension.FragmentKt;

import kotlinx.coroutines.Job;

/**
 * Stand-in for the consent SDK's notice shown as a centred popup (notice position other than
 * "bottom"): the bottom notice's content and behaviour in a dialog.
 */
public class ConsentNoticePopupFragment extends AppCompatDialogFragment {
    public static final String TAG = "io.didomi.dialog.CONSENT_POPUP";

    private ConsentNoticeViewModel viewModel;
    private Job stateJob = null;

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
            viewModel.onPartnersButtonClicked();
            showPreferences("vendors");
        }

        @Override
        public void onLearnMore() {
            viewModel.onLearnMoreButtonClicked();
            showPreferences("purposes");
        }
    };

    public static void show(@NonNull FragmentManager fragmentManager) {
        ConsentNoticePopupFragment fragment = new ConsentNoticePopupFragment();
        fragment.setCancelable(false);
        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    private void showPreferences(String view) {
        try {
            Didomi.getInstance().showPreferences(getActivity(), view);
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_consent_notice, container, false);
        new ConsentNoticeFragmentHelper(fragmentView, viewModel, callback).setupView();
        return fragmentView;
    }

    @Override
    public void onPause() {
        if (stateJob != null) {
            stateJob.cancel(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateJob = FragmentKt.registerStateFlow(this, Didomi.getInstance().getNoticeStateProvider().getNoticeState(), (Boolean isNoticeVisible) -> {
            if (!isNoticeVisible) {
                dismiss();
            }
            return null;
        });
    }
}
