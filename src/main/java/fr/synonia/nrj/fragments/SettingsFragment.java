/*
 * Shows the settings screen: location permission status, a list of legal and terms links, the app
 * version, a website link and a consent entry. Views come from the binding class, and the layout
 * id comes from getLayoutId. Each onResume requests the app infos from the API. A response is
 * stored in BaseApplication, an AppInfosEvent is posted, and then the term list and location text
 * are rebuilt. The term list always reads the infos from BaseApplication rather than the field, so
 * it is first built from whatever is cached in onViewCreated. The ARG_IS_EMBEDDED argument decides
 * whether onResume restyles the action bar and shifts the content down.
 */
package fr.synonia.nrj.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.App;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.TermRecyclerAdapter;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Term;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SettingsFragment extends AbstractFragment implements Miniplayer {

    /**
     * Filled by SettingsFragment_ViewBinding; locationStatus is bound as optional and stays null
     * when the layout has no such view, so every use must check it.
     */
    @BindView(R.id.settingLocationService)
    TextView settingLocationService;
    @BindView(R.id.termList)
    RecyclerView termListRecycler;
    @BindView(R.id.settingAppTitle)
    View settingAppTitle;
    @BindView(R.id.versionNumberValue)
    TextView versionNumberValue;
    @BindView(R.id.settingsContainer)
    ViewGroup settingsContainer;
    @BindView(R.id.locationStatus)
    @Nullable
    TextView locationStatus;

    private AppInfos appInfos;
    private RecyclerView.Adapter termAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private CallbackManager callbackManager;

    /**
     * Reports location as disabled only when both fine and coarse permission are denied, so
     * granting either one counts as enabled. Each call also sends an analytics tag whose custom
     * form value is "1" for disabled and "2" for enabled.
     */
    private String getLocationStatusText() {
        int ACCESS_FINE_LOCATION = ContextCompat
                .checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Tag.create().setLevel2(R.integer.NRJLevelSettings).setCustomForm(1, "1").setPage(R.string.NRJPageSettings).send();
            return getResources().getString(R.string.location_disabled_text);
        }
        Tag.create().setLevel2(R.integer.NRJLevelSettings).setCustomForm(1, "2").setPage(R.string.NRJPageSettings).send();
        return getResources().getString(R.string.location_enabled_text);

    }

    /** load infos and update the layout when downloaded **/
    private void loadAppInfos() {
        // Builds an MTSAPI client from mts_base_url and asks for the infos with the language path,
        // 5 and the radio id from resources.
        DefaultProxyApiKt.responseAPiWithCallback(
                ((MTSAPI)ServiceBuilder.create(MTSAPI.class)
                        .build(getString(R.string.mts_base_url)))
                        .getAppInfos(getString(R.string.url_path_lang), 5, getString(R.string.mts_radio_id)),
                new CustomRetrofitCallBack<AppInfos>() {
                    @Override
                    public void onResponse(@Nullable AppInfos response) {
                        // The response is stored and the event posted before the isAdded check, so
                        // other listeners get fresh infos even if this screen was left. The
                        // response may be null, and setupTermList then hides the list.
                        BaseApplication.setInfos(response);
                        appInfos = response;

                        //Notify the application of the update of info
                        BaseApplication.Companion.getEventBus().post(new AppInfosEvent());
                        // The screen may have been left while the request ran.
                        if (!isAdded()) {
                            return;
                        }
                        setupTermList();
                        updateUi();
                    }

                    @Override
                    public void onFail(@NotNull Object response, @NotNull String message) {
                        // A failed request still refreshes the location text, which depends only
                        // on permissions and not on the infos.
                        if (!isAdded()) {
                            return;
                        }
                        updateUi();
                    }
                }
        );
    }

    /**
     * Uses the shared infos from BaseApplication. If infos exist but have no terms, one entry is
     * built from the legals URL. For example, null terms give a single "setting_info_title" row
     * tagged Mentions_legales. If there are no infos, the list is empty and gets hidden.
     */
    private void setupTermList() {
        AppInfos appInfos = BaseApplication.getInfos();
        ArrayList<Term> terms;
        if (appInfos != null) {
            terms = appInfos.getTerms();
            if (terms == null || terms.size() == 0) {
                 terms = new ArrayList<Term>();
                 Term term = new Term();
                 term.setLabel(getResources().getString(R.string.setting_info_title));
                 term.setXitiTag("Mentions_legales");
                 term.setUrl(appInfos.getLegals());
                 terms.add(term);
            }
        } else {
            terms = new ArrayList<>();
        }


        // A new manager is created on every call because the recycler is rebuilt each time the
        // infos arrive.
        layoutManager = new LinearLayoutManager(getContext());

        if (terms.size() > 0) {
         ViewGroup.LayoutParams params = termListRecycler.getLayoutParams();
            // Adapter
            termListRecycler.setVisibility(View.VISIBLE);
            termListRecycler.setLayoutManager(layoutManager);
            termAdapter = new TermRecyclerAdapter(terms, getActivity());
            termListRecycler.setAdapter(termAdapter);
            termAdapter.notifyDataSetChanged();
            // Sizes the recycler to show every row without inner scrolling, at 48dp per row. On a
            // density of 2.0, 48dp gives 96px, so 3 terms give 288px. The float is truncated per
            // row before multiplying.
            params.height = terms.size() * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48 , getResources().getDisplayMetrics());
            termListRecycler.setLayoutParams(params);

        } else {
            termListRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * The embedded flag is read back in onResume; leaving it false makes onResume restyle the
     * action bar.
     */
    public static SettingsFragment newInstance(boolean isEmbedded) {
        // Create a bundle
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // add the arguments
        args.putBoolean("ARG_IS_EMBEDDED", isEmbedded);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a callback manager has been set.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so the settings screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page analytics tag is sent every time the view is created, not on each resume.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Tag.create().setLevel2(R.integer.NRJLevelSettings)
                .setPage(R.string.NRJPageSettings)
                .send();
        return view;
    }

    @Optional
    @OnClick(R.id.rgdpTextVIew)
    public void onRGPDconsentClicked (View view) {
        Tag.create().setLevel2(R.integer.NRJLevelSettings)
                .setPage(getString(R.string.NRJPageSettingsRGPD))
                .send();
        // The cast requires the host activity to be an AppCompatActivity.
        App.ShowConsentToolIfSdkAvailable((AppCompatActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();



        // Reloading on every resume also refreshes the location text after the user comes back
        // from the system app settings opened by onSettingLocationServiceClick.
        loadAppInfos();



        FirebaseCrashlytics.getInstance().log(SettingsFragment.class.getSimpleName());

        // A null action bar returns early, so neither the restyling nor the container margin is
        // applied.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(null == actionBar) {
            return;
        }


        // Parsing the bundle argument
        boolean isEmbedded = false;
        // The flag defaults to false when there are no arguments or the key is absent.
        final Bundle args = getArguments();
        if(null != args && getArguments().containsKey("ARG_IS_EMBEDDED")) {
            isEmbedded = getArguments().getBoolean("ARG_IS_EMBEDDED", false);
        }

        if(!isEmbedded) {
            final ColorDrawable backgroundDrawable = new ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.settings_actionbar));
            actionBar.setBackgroundDrawable(backgroundDrawable);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
            actionBar.setTitle(R.string.settings_title);
        }


        if(!isEmbedded) {

            // Keep the last known ActionBar height when the current one is not measured yet.
            if (actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
            }

            // Pushes the container down by the action bar height; the cast requires its parent to
            // be a LinearLayout.
            LinearLayout.LayoutParams target = (LinearLayout.LayoutParams) settingsContainer.getLayoutParams();
            target.setMargins(target.leftMargin, actionBarHeight, target.rightMargin, target.bottomMargin);
            settingsContainer.setLayoutParams(target);
        }
    }

    @OnClick(R.id.locationSettingsView)
    public void onSettingLocationServiceClick(View view) {
        // Opens the system details page for this package, where the user can change its
        // permissions. requireNonNull throws if the fragment is no longer attached.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", Objects.requireNonNull(getActivity()).getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][] {
                    new int[] {}

            };
            int[] colors = new int[] {
                    ContextCompat.getColor(requireActivity(), R.color.primary)
            };
            new ColorStateList(states, colors);
            new ColorStateList(states, new int[] {
                    ContextCompat.getColor(requireActivity(), R.color.white)
            });
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            final int[][] states = {
                    new int[]{}

            };
            final int[] colors = {
                    ContextCompat.getColor(requireActivity(), R.color.primary)
            };
            new ColorStateList(states, colors);
            final int[] colorsNotActive = {
                    ContextCompat.getColor(requireActivity(), R.color.white)
            };
            new ColorStateList(states, colorsNotActive);
        }

        SharedUtils SharedUtils = new SharedUtils(requireActivity());

        // The click tag is sent before the browser starts. With no app able to open the URL, the
        // exception is ignored and the click has no further effect.
        settingAppTitle.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site)));
            Tag.create().setLevel2(R.integer.NRJLevelMiscLinks)
                    .sendClick(getResources().getString(R.string.NRJClickActionWebSiteNrj, UpdateUtils.getAppradioNameforAtInternetById(requireContext().getString(R.string.mts_radio_id))));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ignored) {

            }
        });

        // version number
        try {
            // Shows versionName and versionCode through the settings_version format; if the
            // package is not found, the text stays as the layout set it.
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionNumberValue.setText(getString(R.string.settings_version, packageInfo.versionName, String.valueOf(packageInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException ignored) {
        }


        // Builds the list from the cached infos right away; the request started in onResume
        // rebuilds it when the response arrives.
        setupTermList();

        MTSAPI mtsapi = ((MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url)));

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }



    @Override
    public boolean implementsMiniplayer(Context context) {
        // Returns true whatever the context.
        return true;
    }


    /**
     * Called after the request succeeds or fails. It sets the analytics screen name and, when the
     * optional view exists, the location permission text.
     */
    public void updateUi() {
        ADBMobileService.getmInstance().setScreenName("Paramètres");

        if (locationStatus != null) {
            locationStatus.setText(getLocationStatusText());
        }

    }
}
