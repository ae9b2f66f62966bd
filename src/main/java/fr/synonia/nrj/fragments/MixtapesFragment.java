/*
 * Hosts the two mixtape pages in a ViewPager with a tab strip and a banner ad, and styles the
 * action bar unless the arguments mark the fragment as embedded. When no catalogue is held in
 * BaseApplication yet, it fetches one from the MTS API, stamps each mixtape with the catalogue
 * date and stores the result there. The starting page comes from the arguments and then from saved
 * state, and the current page is saved again on rotation. Selecting page 0 or 1 sends a page tag
 * and sets an analytics screen name.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.MixtapesPagerAdapter;
import fr.synonia.nrj.ads.AdRepart;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.AdsUtils;
import fr.synonia.nrj.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class MixtapesFragment extends AbstractFragment implements Miniplayer {

    public static int MIXTAPE_FRAGMENT_SELECTED_ITEM = 0;

    /**
     * Argument key for the page to open first, written by newInstance and read in onViewCreated.
     */
    private static String selectedItemKey="MIXTAPE_SELECTED_ITEM";

    @BindView(R.id.mixtapesViewPager)
    ViewPager pager;
    @BindView(R.id.mixtapesTabs)
    PagerSlidingTabStrip tabs;
    @BindView(fr.zenrevan.nostalgie.R.id.banner)
    ViewGroup banner;
    @BindView(R.id.mixtapeContainer)
    FrameLayout mixtapeContainer;
    @BindView(R.id.activityIndicator)
    @Nullable
    View activityIndicator;
    /**
     * Updated on each page selection and written to saved state under "selectedPage".
     */
    private int currentPage = 0;

    private void loadMixtapes() {
        MTSAPI api = ServiceBuilder.create(MTSAPI.class)
                .build(getString(R.string.mts_base_url));
        // The version is sent only when the resource value is 2 or more; for example, 3 sends 3
        // and 1 sends null.
        Integer version = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(api.getMixtapes(getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Mixtapes>() {
            @Override
            public void onResponse(@Nullable Mixtapes mixtapes) {
                // A null response is ignored, so the catalogue stays unset and the next
                // onViewCreated asks for it again.
                if (mixtapes == null) {
                    return;
                }
                Date mixtapesDate = null;
                try {
                    // If the date fails to parse, it stays null and the loop below is skipped,
                    // leaving each mixtape's own date as it was.
                    mixtapesDate = DateUtils.mixtapesParseDateFormat.parse(mixtapes.getDate());
                } catch (ParseException ignored) {
                }

                if (mixtapesDate != null) {
                    for (Mixtape mixtape : mixtapes.getMixtapes()) {
                        mixtape.setDate(mixtapesDate);
                    }
                }

                BaseApplication.setMixtapes(mixtapes);
            }

            // A failure is dropped without any message; the catalogue stays unset, so the request
            // is retried the next time the view is created.
            @Override
            public void onFail(@NotNull Object objCall, @NotNull String message) {
            }
        });
    }

    public static MixtapesFragment newInstance(int selectedItem, boolean isEmbedded) {
        MixtapesFragment mixtapesFragment = new MixtapesFragment();
        Bundle args = new Bundle();
        args.putInt(selectedItemKey, selectedItem);
        // Read in onCreateView; when true, the action bar styling and the container margin are
        // skipped.
        args.putBoolean("ARG_IS_EMBEDDED", isEmbedded);
        mixtapesFragment.setArguments(args);
        return mixtapesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before the parent builds it.
        menu.clear();
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // set custom action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Missing arguments or a missing embed key count as not embedded, so styling applies
        // unless the flag is explicitly true.
        if (actionBar != null && (getArguments() == null || !getArguments().containsKey("ARG_IS_EMBEDDED") || !getArguments().getBoolean("ARG_IS_EMBEDDED", false))) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
            actionBar.setTitle(getString(R.string.mixtapes_title));

            // move the container below the action bar
            if(actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
            }
            // The cast requires the container's parent to be a LinearLayout; only the top margin
            // is changed, and it is set to the action bar height.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mixtapeContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, actionBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
            mixtapeContainer.setLayoutParams(layoutParams);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is set up again on every resume.
        AdsUtils.initAd(getActivity(), banner, AdRepart.TYPE_BANNER_MIXTAPE);
        FirebaseCrashlytics.getInstance().log(MixtapesFragment.class.getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPage", currentPage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize the pager
        MixtapesPagerAdapter adapter = new MixtapesPagerAdapter(getChildFragmentManager());

        // load mixtapes
        if (BaseApplication.getMixtapes() == null || BaseApplication.getMixtapes().getMixtapes().isEmpty()) {
            loadMixtapes();
        }

        // set the adapter
        pager.setAdapter(adapter);
        // This sends the saved-page tag when the view is created, before the page to restore has
        // been read.
        Tag.create()
                .setLevel2(R.integer.NRJLevelOffline)
                .setPage(R.string.NRJPageMixtapesSaved)
                .send();

        // initialize the pagerTabStrip for the view pager
        tabs.setTextSize((int) getResources().getDimension(R.dimen.pager_strip_textsize));
        tabs.setViewPager(pager);

        // create on page change listener
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Page 0 is the saved mixtapes and page 1 the available ones; any other index
                // sends nothing.
                if(currentPage == 0) {
                    Tag.create()
                            .setLevel2(R.integer.NRJLevelOffline)
                            .setPage(R.string.NRJPageMixtapesSaved)
                            .send();
                    ADBMobileService.getmInstance().setScreenName("Hors connexion my emporté");
                }else if(currentPage == 1){
                    Tag.create()
                            .setLevel2(R.integer.NRJLevelOffline)
                            .setPage(R.string.NRJPageMixtapesAvailable)
                            .send();
                    ADBMobileService.getmInstance().setScreenName("Hors connexion a emporter");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // restore the selected page
        if (getArguments() != null) {
            // The arguments give the starting page, and saved state overrides them; for example,
            // arguments 1 and saved 0 open page 0.
            currentPage = getArguments().getInt(selectedItemKey);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedPage")) {
            currentPage = savedInstanceState.getInt("selectedPage", 0);
        }
        pager.setCurrentItem(currentPage);
        // Any page other than 0 gets the second screen name, whereas the listener above only names
        // page 1.
        if(currentPage == 0) {
            ADBMobileService.getmInstance().setScreenName("Hors connexion my emporté");
        }else{
            ADBMobileService.getmInstance().setScreenName("Hors connexion a emporter");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mixtapes;
    }

    @Override
    public boolean implementsMiniplayer(final Context context) {
        // Always true, so this screen is hosted with the miniplayer.
        return true;
    }
}
