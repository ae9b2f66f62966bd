/*
 * Shows podcasts in a grid. onCreateView sets up the action bar, a fading spinner, a grid layout
 * manager and the adapter, then calls loadPodcasts. loadPodcasts fetches the podcast list and a
 * featured geolocated podcast from the web service and hands both to the adapter. The span lookup
 * assumes the featured podcast sits at position 0 whenever geoPodcast is set. onResume reloads
 * each podcast's read-episode count from SharedUtils and redraws the grid. Tapping a podcast opens
 * PodcastEpisodesListActivity.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.adapters.PodcastsAdapter;
import fr.synonia.nrj.ads.AdRepart;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.Podcasts;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.AdsUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import org.jetbrains.annotations.NotNull;

public class PodcastsFragment extends AbstractFragment implements Miniplayer {

    /**
     * Starts empty, so the loop in onResume does nothing before the first load. onResponse
     * replaces it with the response list, and onResume reads it again to reapply read counts.
     */
    private ArrayList<Podcast> podcasts = new ArrayList<>();



    private PodcastsAdapter adapter;

    private GridLayoutManager layoutManager;

    @BindView(R.id.activityIndicator)
    View activityIndicator;

    @BindView(R.id.podcastsRecyclerView)
    RecyclerView podcastsRecyclerView;

    @BindView(fr.zenrevan.nostalgie.R.id.banner)
    ViewGroup banner;

    /**
     * Featured podcast that takes the whole first row. It is null when none is shown.
     */
    @Nullable
    private Podcast geoPodcast = null;

    /**
     * The flag is read in onCreateView. When it is true, the action bar is left untouched and the
     * list gets no top margin.
     */
    public static PodcastsFragment newInstance(boolean isEmbedded) {
        PodcastsFragment fragment = new PodcastsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_IS_EMBEDDED", isEmbedded);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets get 3 columns in portrait and 4 in landscape. Phones keep the current count,
        // which is 2 from onCreateView. This relies on layoutManager already having been created
        // in onCreateView.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (getResources().getBoolean(R.bool.is_port)) {
                layoutManager.setSpanCount(3);
            } else {
                layoutManager.setSpanCount(4);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by previously shown screens before super runs.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // activityIndicator and podcastsRecyclerView are used below, so they must already be set
        // when super returns.
        View rootView =  super.onCreateView(inflater, container, savedInstanceState);

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        boolean isEmbedded = false;
        if (actionBar != null) {

            if (getArguments() != null && getArguments().containsKey("ARG_IS_EMBEDDED")) {
                isEmbedded = getArguments().getBoolean("ARG_IS_EMBEDDED", false);
            }
            if (!isEmbedded) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
                actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
                actionBar.setTitle(getString(R.string.podcasts));
            }
            // A height of 0 means the bar has not been measured yet. In that case the inherited
            // actionBarHeight is kept instead of being overwritten with 0.
            if (actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
            }
        }

        Rect rectangle= new Rect();
        Window window= getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        if (!isEmbedded) {
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) podcastsRecyclerView.getLayoutParams());
            // Pushes the list down by actionBarHeight so its first row starts below the bar. The
            // cast requires the list's parent to be a FrameLayout.
            params.setMargins(params.leftMargin, actionBarHeight, params.rightMargin, params.bottomMargin);
            podcastsRecyclerView.setLayoutParams(params);
        }

        ((ProgressBar)activityIndicator).setIndeterminateDrawable(new IndeterminateCircularProgressDrawable(getActivity()));
        // The spinner fades in over 250 ms. Both onResponse and onFail fade it back out.
        activityIndicator.animate().alpha(1.0f).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        layoutManager = new GridLayoutManager(requireContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When a featured podcast exists, item 0 spans 2 columns. On a phone that fills
                // the whole first row; with 3 or 4 columns on a tablet it still covers only 2 of
                // them.
                if (geoPodcast != null && position == 0) return 2;
                return 1;
            }
        });
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (getResources().getBoolean(R.bool.is_port)) {
                layoutManager.setSpanCount(3);
            } else {
                layoutManager.setSpanCount(4);
            }
        }
        podcastsRecyclerView.setLayoutManager(layoutManager);

        adapter = new PodcastsAdapter(podcast -> {
            Intent podcastIntent = new Intent(getActivity(), PodcastEpisodesListActivity.class);
            podcastIntent.putExtra("PODCAST_EXTRA", podcast);
            // Started from the activity, so the result with code 23245 goes to the activity's
            // onActivityResult, not to this fragment's. The lambda must return a value, hence
            // null.
            getActivity().startActivityForResult(podcastIntent, 23245);
            return null;
        });
        podcastsRecyclerView.setAdapter(adapter);

        // The adapter must exist before loading, because onResponse calls adapter.updateItems.
        loadPodcasts();

        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcasts;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The banner ad is set up again on every resume.
        AdsUtils.initAd(getActivity(), banner, AdRepart.TYPE_BANNER_PODCAST);

        FirebaseCrashlytics.getInstance().log(PodcastsFragment.class.getSimpleName());

        SharedUtils.getInstance(getActivity()).getReadPodcasts();
        // Read counts may have changed in the episodes screen. Each podcast is therefore reset and
        // then given the count stored under its id before the grid is redrawn.
        for (Podcast podcast : podcasts) {
            podcast.resetReadedEpisodes();
            podcast.setReadedEpisode(SharedUtils.getInstance(getActivity()).getPodcastReadedNumber(podcast.getId()));
        }
        if (geoPodcast != null) geoPodcast.setReadedEpisode(SharedUtils.getInstance(getActivity()).getPodcastReadedNumber(geoPodcast.getId()));
        adapter.notifyDataSetChanged();
        ADBMobileService.getmInstance().setScreenName("Podcasts");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the podcast list and the geolocated featured podcast
     */
    private void loadPodcasts() {

        // getString and getResources need an attached activity, so the method returns when the
        // fragment has none or is detached.
        if (getActivity() == null || isDetached()) return; // to avoid wrong calls
        MTSAPI api = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_podcast_base_url));
        // A version below 2 is passed as null. A version of 2 or more passes through unchanged,
        // for example 3 stays 3.
        Integer version = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(api.getPodcasts(getString(R.string.url_path_lang), getString(R.string.mts_radio_id), version ), new CustomRetrofitCallBack<Podcasts>() {
            @Override
            public void onResponse(@Nullable Podcasts response) {
                if (getActivity() == null || isDetached()) return; // to avoid wrong calls

                // The analytics page tag is sent once per successful response.
                Tag.create().setLevel2(R.integer.NRJLevelPodcasts).setChapter(R.string.NRJChapterPodcasts).setPage(R.string.NRJPagePodcasts).send();

                Integer version = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
                try {
                    // -1 means there is no geo id, so the radio id is used instead.
                    int geoId = BaseApplication.getPremium().getGeoId() != -1 ? BaseApplication.getPremium().getGeoId() : BaseApplication.getPremium().getRadioId();
                    // Takes the first podcast of the geo result. If the call fails or the list is
                    // empty, the exception skips to the catch block and geoPodcast keeps its
                    // previous value.
                    geoPodcast = DefaultProxyApiKt.getApiResult(api.getGeoPodcasts(getString(R.string.url_path_lang), getString(R.string.mts_radio_id), geoId, version)).getPodcasts().get(0);

                    // An inactive featured podcast triggers a fallback. If the geo id differed
                    // from the radio id, the radio's own featured podcast is fetched instead. The
                    // result is dropped if it is still inactive or if its banner or picture URL is
                    // invalid.
                    if (geoPodcast != null && !geoPodcast.getStatus()) {
                        if (geoId != BaseApplication.getPremium().getRadioId()) {
                            geoPodcast = DefaultProxyApiKt.getApiResult(api.getGeoPodcasts(getString(R.string.url_path_lang), getString(R.string.mts_radio_id), BaseApplication.getPremium().getRadioId(), version)).getPodcasts().get(0);
                        }
                        if (!geoPodcast.getStatus()) geoPodcast = null;

                        if (geoPodcast != null && (!URLUtil.isValidUrl(geoPodcast.getBanner()) || !URLUtil.isValidUrl(geoPodcast.getPicture())))
                            geoPodcast = null;

                    }
                } catch (Exception e) {
                    Log.d("Exception----",e.getMessage());
                }

                activityIndicator.animate().alpha(0.0f).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                // A null response or a null list keeps the previous podcasts, and read counts are
                // still applied to them. The adapter is updated only when a list actually arrived.
                if(response != null && response.getPodcasts() != null)
                    podcasts = response.getPodcasts();
                for (Podcast podcast : podcasts) {
                    podcast.setReadedEpisode(SharedUtils.getInstance(getActivity()).getPodcastReadedNumber(podcast.getId()));
                }
                if (geoPodcast != null) geoPodcast.setReadedEpisode(SharedUtils.getInstance(getActivity()).getPodcastReadedNumber(geoPodcast.getId()));
                if (response != null && response.getPodcasts() != null)
                    adapter.updateItems(response.getPodcasts(), geoPodcast);
            }

            @Override
            public void onFail(@NotNull Object code, @NotNull String message) {
                if (getActivity() == null || isDetached()) return; // to avoid wrong calls
                activityIndicator.animate().alpha(0.0f).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                // Shows a network-error snackbar whose retry action reruns loadPodcasts. The
                // action checks again because the tap can come after the fragment is gone.
                BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.error_network, R.string.action_retry, v -> {
                    if (getActivity() == null || isDetached()) return; // to avoid wrong calls
                    loadPodcasts();
                }));

            }
        });
    }

    /**
     * Returns true for any context.
     */
    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }

}
