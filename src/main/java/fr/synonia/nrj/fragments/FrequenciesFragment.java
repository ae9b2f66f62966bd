/*
 * Shows the list of broadcast frequencies with a search box in the action bar. onViewCreated
 * creates the FrequenciesAdapter and calls loadFrequencies, which fetches the list from MTSAPI,
 * feeds it to the adapter and, when a location is known, titles the action bar with the nearest
 * frequency. Typing in the SearchView filters the adapter, and a FilterFinishedEvent from the bus
 * scrolls back to the top and toggles the empty placeholder. The isEmbedded argument from
 * newInstance decides in onResume whether the fragment restyles the action bar and offsets its
 * container.
 */
package fr.synonia.nrj.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.FrequenciesAdapter;
import fr.synonia.nrj.ads.AdRepart;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.FilterFinishedEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.AdsUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import org.jetbrains.annotations.NotNull;

/**
 * Besides the search and key listeners it implements Miniplayer, whose implementsMiniplayer here
 * always returns true.
 */
public class FrequenciesFragment extends AbstractFragment implements SearchView.OnQueryTextListener, View.OnKeyListener, Miniplayer {

    @BindView(R.id.frequenciesListView)
    ListView frequenciesListView;

    @BindView(R.id.applicationContainer)
    ViewGroup applicationContainer;

    @BindView(R.id.banner)
    ViewGroup banner;

    @BindView(R.id.placeHolderTextView)
    TextView placeHolderTextView;

    /**
     * Optional binding that may be null. It is faded in and out through alpha rather than
     * visibility.
     */
    @BindView(R.id.activityIndicator)
    @Nullable
    View activityIndicator;

    private FrequenciesAdapter adapter;
    private SearchView searchView;

    /**
     * Read from ARG_IS_EMBEDDED in onResume; false applies the standalone action bar styling.
     */
    boolean isEmbedded = false;

    /**
     * Fades the indicator in over 500 ms first, then returns without a request when no activity is
     * attached.
     */
    private void loadFrequencies() {
        activityIndicator.animate().alpha(1.0F).setDuration((long) 500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        if (getActivity() == null) {
            return;
        }
        MTSAPI api = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }

        DefaultProxyApiKt.responseAPiWithCallback(api.getFrequencies(getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Frequencies>() {
            @Override
            public void onResponse(@Nullable Frequencies frequencies) {
                // The response can arrive after the fragment is detached; it is then dropped so
                // getString and the action bar are not touched.
                if (isDetached() || getActivity() == null) {
                    return;
                }
                activityIndicator.animate().alpha(0.0F).setDuration((long) 500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                if (frequencies != null && frequencies.getFrequencies() != null) {
                    adapter.setFilterableFrequencies(frequencies.getFrequencies());
                }

                // A value of -1 for either coordinate is treated as no location, which selects the
                // plain title.
                double latitude = BaseApplication.Companion.getLatitude();
                double longitude = BaseApplication.Companion.getLongitude();
                if (latitude != -1 && longitude != -1) {
                    Frequency frequency = null;
                    float distance = Float.MAX_VALUE;
                    if (frequencies != null && frequencies.getFrequencies() != null) {
                        // Linear scan for the closest frequency, using the metre distance that
                        // Location.distanceBetween puts in results[0]. With stations at 3 km and
                        // 10 km the 3 km one wins, and the strict < keeps the first of equal
                        // distances.
                        for (Frequency frequency1 : frequencies.getFrequencies()) {
                            float[] results = new float[5];
                            Location.distanceBetween(latitude, longitude, frequency1.getLatitude(), frequency1.getLongitude(), results);
                            if (results[0] < distance) {
                                frequency = frequency1;
                                distance = results[0];
                            }
                        }
                    }
                    // With a location but no frequencies, frequency stays null and the title is
                    // left unchanged.
                    if (frequency != null && getActivity() != null) {
                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(getResources().getString(R.string.frequencies_title_geo, getString(R.string.app_name), frequency.getCity(), String.valueOf(frequency.getFrequency())));
                        }
                    }
                } else {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(R.string.frequencies_title);
                    }
                }
            }

            @Override
            public void onFail(@NotNull Object object, @NotNull String code) {
                // On failure, hides the indicator and posts a SnackBarEvent whose Retry action
                // runs loadFrequencies again.
                activityIndicator.animate().alpha(0.0F).setDuration((long) 500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                BaseApplication.Companion.getEventBus().post(
                        new SnackBarEvent(R.string.error_network, R.string.action_retry, view -> loadFrequencies())
                );
            }
        });

    }

    /**
     * Create a new instance of the fragment.
     * @return A new instance of FrequenciesFragment.
     */
    public static FrequenciesFragment newInstance(boolean isEmbedded) {
        FrequenciesFragment fragment = new FrequenciesFragment();
        Bundle args = new Bundle();
        // The flag is kept in the fragment arguments, which survive fragment recreation; onResume
        // reads it back.
        args.putBoolean("ARG_IS_EMBEDDED", isEmbedded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the search box is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from the host or other fragments from stacking with the
        // search item.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setClipChildren(false);
        searchView.setClipToPadding(false);
        if (searchView != null) {
            // Restyles the SearchView's inner field: no compound drawables, a transparent
            // background, white text and hint, and an empty hint.
            EditText txtSearch = ((EditText)searchView.findViewById(R.id.search_src_text));
            txtSearch.setCompoundDrawables(null,null,null,null);
            txtSearch.setBackgroundColor(Color.TRANSPARENT);
            txtSearch.setTextColor(Color.WHITE);
            txtSearch.setCursorVisible(true);
            txtSearch.setHintTextColor(Color.WHITE);
            txtSearch.setHint("");
            // Swaps the close icon for ic_cancel when the close button exists.
            ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
            if (closeButton != null) {
                ((ImageView) closeButton).setImageResource(R.drawable.ic_cancel);
            }
            LinearLayout mSearchEditFrame = ((LinearLayout)searchView.findViewById(R.id.search_bar));
            // A 200 ms layout transition animates the search bar as it expands or collapses.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(200);
            mSearchEditFrame.setLayoutTransition(transition);

            searchView.setOnQueryTextListener(this);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The key listener lets Back collapse an open search first; see onKey.
        rootView.setOnKeyListener(this);
        ((ProgressBar)this.activityIndicator).setIndeterminateDrawable(new IndeterminateCircularProgressDrawable(getActivity()));
        // The analytics page name is built from the radio name looked up by mts_radio_id.
        Tag.create()
                .setLevel2(R.integer.NRJLevelFrequencies)
                .setPage(getString(R.string.NRJPageFrequencies, UpdateUtils.getAppradioNameforAtInternetById(requireContext().getString(R.string.mts_radio_id))))
                .send();
        return rootView;
    }

    @Subscribe
    public void onFilterFinishedEvent(FilterFinishedEvent filterFinishedEvent) {
        // View updates run on the UI thread. The list jumps back to the top, and the placeholder
        // shows only when the filter left zero rows.
        getActivity().runOnUiThread(() -> {
            frequenciesListView.setSelectionFromTop(0, 0);

            if (adapter.filteredFrequencies.size() > 0) {
                placeHolderTextView.setVisibility(View.GONE);
            } else {
                placeHolderTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_frequencies;
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Back with the search expanded collapses it and consumes the key; otherwise false lets
        // normal Back handling run.
        if (i == KeyEvent.KEYCODE_BACK && !searchView.isIconified()) {
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchView != null) {
            // Hides the soft keyboard tied to the search view when the screen pauses.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onQueryTextChange(String searchText) {
        // Null and empty text both become the filter string "". Returning true marks the change as
        // handled.
        if (TextUtils.isEmpty(searchText)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(searchText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String searchText) {
        // Returning true consumes the submit, so the SearchView takes no default action; filtering
        // already happens as the text changes.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume loads the frequencies banner ad, logs the screen to Crashlytics and sets the
        // ADBMobileService screen name.
        AdsUtils.initAd(getActivity(), banner, AdRepart.TYPE_BANNER_FREQ);
        FirebaseCrashlytics.getInstance().log(FrequenciesFragment.class.getSimpleName());
        ADBMobileService.getmInstance().setScreenName("Fr\u00e9quence");

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // The argument is read here, so isEmbedded stays false until the first onResume.
            if (getArguments() != null && getArguments().containsKey("ARG_IS_EMBEDDED")) {
                isEmbedded = getArguments().getBoolean("ARG_IS_EMBEDDED", false);
            }
            // Standalone only: blank title, settings_actionbar background, burger icon, and a top
            // margin on the container equal to the action bar height.
            if (!isEmbedded) {
                actionBar.setTitle("");
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
                actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) applicationContainer.getLayoutParams();
                // A zero height is ignored, so actionBarHeight keeps its previous value; for
                // example a height of 168 gives a 168 px top margin with the other margins
                // unchanged.
                if (actionBar.getHeight() != 0) {
                    actionBarHeight = actionBar.getHeight();
                }
                linearLayoutParams.setMargins(linearLayoutParams.leftMargin, actionBarHeight, linearLayoutParams.rightMargin, linearLayoutParams.bottomMargin);
                applicationContainer.setLayoutParams(linearLayoutParams);
            }
        }
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The placeholder starts hidden; only a finished filter can show it.
        placeHolderTextView.setVisibility(View.GONE);
        frequenciesListView.setFastScrollAlwaysVisible(true);
        frequenciesListView.setFastScrollEnabled(true);

        // The adapter must exist before loadFrequencies runs, because its response callback hands
        // the list to it.
        adapter = new FrequenciesAdapter();
        frequenciesListView.setAdapter(adapter);
        loadFrequencies();
    }
}
