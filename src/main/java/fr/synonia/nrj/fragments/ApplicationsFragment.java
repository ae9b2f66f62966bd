/*
 * Shows the apps listed in BaseApplication.getInfos() in a RecyclerView, and on a tap either opens
 * the installed app through its URL scheme or opens its store page. onViewCreated copies the apps
 * into the apps list, fills the adapter from it and registers this fragment as its click listener,
 * so OnItemClickListener looks positions up in that same list. The ARG_IS_EMBEDDED argument set by
 * newInstance decides whether the fragment styles the shared action bar and pushes the list below
 * it. A launch failure posts a SnackBarEvent on the application event bus, and its retry action
 * runs the launch again.
 */
package fr.synonia.nrj.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.ApplicationsAdapter;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.events.AppDownloadEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.ApplicationUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ApplicationsFragment extends AbstractFragment implements ApplicationsAdapter.OnItemClick, Miniplayer {

    @BindView(R.id.applicationsRecyclerView)
    RecyclerView applicationsRecyclerView;
    /**
     * Filled again on each onViewCreated. Adapter positions are looked up here, so its order must
     * match what was passed to the adapter.
     */
    private ArrayList<App> apps = new ArrayList<>();

    public ApplicationsFragment() {
    }

    @Override
    public void OnItemClickListener(View v, int position) {
        // The position comes from the adapter, which was filled from this list, so it is expected
        // to be in range.
        final App app = apps.get(position);
        launchApp(app);
    }

    /**
     * An AppDownloadEvent is posted for every attempt, including retries, before it is known
     * whether the app is installed. app.getUrl() is used both for the install check and as the id
     * in the market link, so it holds the package identifier.
     */
    private void launchApp(final App app) {

        BaseApplication.Companion.getEventBus().post(new AppDownloadEvent(app.getName()));

        if (ApplicationUtils.isPackageInstalled(app.getUrl())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of stacking it
            // on this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(String.format(Locale.getDefault(), "%swebradios", app.getScheme())));
            try {
                startActivity(intent);
                // The pause only runs if startActivity did not throw, so playback continues when
                // the target app cannot be opened.
                NRJPlayer.getInstance().pause();
            } catch (ActivityNotFoundException e) {
                // The retry action calls launchApp again with the same app, which re-checks
                // whether it is installed.
                BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.application_not_found, R.string.action_retry, v -> launchApp(app)));
            }
        } else {
            // The store click is tagged before the attempt, so it is counted even when no store
            // app can handle the link.
            Tag.create().setLevel2(R.integer.NRJLevelMiscLinks)
                    .sendClick(getString(R.string.NRJClickActionGooglePlay));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getUrl())));
            } catch (ActivityNotFoundException e) {
                BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.application_not_found, R.string.action_retry, v -> launchApp(app)));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_applications;
    }

    /**
     * The flag goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment, so it survives recreation.
     */
    public static ApplicationsFragment newInstance(boolean isEmbedded) {
        final ApplicationsFragment applicationsFragment = new ApplicationsFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_IS_EMBEDDED", isEmbedded);

        applicationsFragment.setArguments(bundle);
        return applicationsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed for onCreateOptionsMenu to be called, and that method is where the menu
        // gets cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added by the host or other fragments are removed before the parent class runs, so
        // this screen starts from an empty menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // applicationsRecyclerView is dereferenced just below, so the parent call must already
        // have inflated and bound the views.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The page name is built from the radio name looked up through the mts_radio_id string.
        Tag.create().setLevel2(R.integer.NRJLevelRadios)
                .setPage(getString(R.string.NRJPageMobileApps,
                        UpdateUtils.getAppradioNameforAtInternetById(
                                requireContext().getString(R.string.mts_radio_id)
                        )))
                .send();
        applicationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list does not resize with its content, so adapter changes don't trigger a relayout
        // of the RecyclerView itself.
        applicationsRecyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen name as a breadcrumb in crash reports.
        FirebaseCrashlytics.getInstance().log(ApplicationsFragment.class.getSimpleName());
        ADBMobileService.getmInstance().setScreenName("Applications");
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppInfos appInfos = BaseApplication.getInfos();
        // Clearing first keeps a recreated view from duplicating the entries.
        apps.clear();
        // If the infos are missing, or they have no app list, the list stays empty.
        if (null != appInfos && null != appInfos.getApps()) {
            apps.addAll(appInfos.getApps());
        }

        // The cast assumes the host is an AppCompatActivity.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        final boolean isEmbedded;
        // If the argument is missing, the fragment is treated as not embedded.
        if (getArguments() != null && getArguments().containsKey("ARG_IS_EMBEDDED")) {
            isEmbedded = getArguments().getBoolean("ARG_IS_EMBEDDED", false);
        } else {
            isEmbedded = false;
        }

        if (null != actionBar && !isEmbedded) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            actionBar.setTitle(R.string.applications_title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
            // A height of 0 means the bar has not been measured yet. In that case the inherited
            // actionBarHeight keeps its earlier value.
            if(actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
            }
            // The cast requires the RecyclerView's parent to be a LinearLayout. The top margin
            // equals the bar height, so a 168 px bar puts the first row 168 px down, below a bar
            // that overlays the content.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) applicationsRecyclerView.getLayoutParams();
            params.setMargins(params.leftMargin, actionBarHeight, params.rightMargin, params.bottomMargin);
            applicationsRecyclerView.setLayoutParams(params);
        }

        ApplicationsAdapter applicationsAdapter = new ApplicationsAdapter();
        // This fragment receives the clicks and resolves them through OnItemClickListener.
        applicationsAdapter.setOnItemClickListener(this);
        applicationsAdapter.addAll(apps);
        applicationsRecyclerView.setAdapter(applicationsAdapter);
    }
}
