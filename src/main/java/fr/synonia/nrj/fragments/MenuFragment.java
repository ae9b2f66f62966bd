/*
 * Builds and drives the navigation drawer. refreshMenuItems assembles an ordered list of entries
 * from the app-wide info and the live-video state, and the list view shows it through MenuAdapter.
 * Taps flow through selectPosition to the host activity's NavigationDrawerCallbacks. The host must
 * implement that interface and call setUp with its DrawerLayout, which creates the toggle that the
 * configuration and options-menu callbacks later use. The selected index survives recreation
 * through the saved-state bundle, and a follow-us bar shows social icons that open the matching
 * app or fall back to the web.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.MenuAdapter;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.FollowUs;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.MenuItem;
import fr.synonia.nrj.models.events.DrawerClosedEvent;
import fr.synonia.nrj.models.events.DrawerOpenedEvent;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.PicassoUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class MenuFragment extends AbstractFragment {

    @BindView(R.id.twitter)
    ImageView mTwitter;
    @BindView(R.id.fb)
    ImageView mFb;
    @BindView(R.id.insta)
    ImageView mInsta;
    @BindView(R.id.snap)
    ImageView mSnap;
    @BindView(R.id.follow_us_layout)
    LinearLayout mFollowUsLayout;
    @BindView(R.id.follow_us_text)
    TextView mFollowUsTxt;

    /**
     * These ids tag each MenuItem so that selectItem and performClick(String) can find an entry by
     * kind, since an entry's position shifts with which optional entries are present.
     */
    public static String MENU_ITEM_HOME = "MENU_ITEM_HOME";
    public static String MENU_ITEM_FREQUENCIES = "MENU_ITEM_FREQUENCIES";
    public static String MENU_ITEM_APPLICATIONS = "MENU_ITEM_APPLICATIONS";
    public static String MENU_ITEM_LIVE = "MENU_ITEM_LIVE";
    public static String MENU_ITEM_ALARM = "MENU_ITEM_ALARM";
    public static String MENU_ITEM_SETTINGS = "MENU_ITEM_SETTINGS";
    public static String MENU_ITEM_PODCASTS = "MENU_ITEM_PODCASTS";
    public static String MENU_ITEM_MIXTAPES = "MENU_ITEM_MIXTAPES";
    public static String MENU_ITEM_MARKETING = "MENU_ITEM_MARKETING";
    public static String MENU_ITEM_EDITORIAL = "MENU_ITEM_EDITORIAL";
    public static String MENU_ITEM_VIDEOS = "MENU_ITEM_VIDEOS";

    private MenuAdapter menuAdapter;
    /**
     * Rebuilt in place by refreshMenuItems; selectedPosition and the host callbacks use positions
     * into this list.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private NavigationDrawerCallbacks navigationCallbacks;
    private ListView menuListView;
    private View drawerView;
    private DrawerLayout drawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Defaults to 0, the home entry that refreshMenuItems always puts first; it is saved and
     * restored under "selected_navigation_drawer_position".
     */
    private int selectedPosition = 0;
    private ViewGroup fragmentView;

    /**
     * requireActivity throws if the fragment is not attached, and the cast needs an
     * AppCompatActivity host; the result is null when the activity has no support action bar.
     */
    private ActionBar getActivityActionBar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        return activity.getSupportActionBar();

    }

    /**
     * Shared selection path for list taps and both performClick overloads: records the index,
     * checks the row if the list exists yet, and forwards to the host if one is attached. During
     * onCreate the list is still null, so only the host is told.
     */
    private void selectPosition(int position) {
        selectedPosition = position;
        if (menuListView != null) {
            menuListView.setItemChecked(position, true);
        }
        if (navigationCallbacks != null) {
            navigationCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void ManageOpenIntentType(String AppUri, String Url, String app) {
        PackageManager pm = requireActivity().getApplicationContext().getPackageManager();
        Uri uri = Uri.parse(Url);

        try {
            ApplicationInfo info = pm.getApplicationInfo(app, 0);
            if (info.enabled) {
                uri = Uri.parse(AppUri);
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Url)));
        }
    }

    /**
     * Needs the bound views, so it can only run after view binding; refreshMenuItems calls it as
     * its last step.
     */
    public void followUsBarPrepare() {
        if (BaseApplication.getInfos() == null) {
            return;
        }
        FollowUs follow = BaseApplication.getInfos().getFollowUs();
        // Hides the bar when there is no follow-us data, when every listed field is null, or when
        // every listed field is an empty string; mixed cases fall through, and each icon below
        // then decides its own visibility.
        if (follow == null || ((follow.getFacebook().getId() == null &&  follow.getTwitter().getUrl() == null && follow.getSnapchat().getUrl() == null && follow.getGooglePlus().getUrl() == null && follow.getInstagram().getId() == null) ||
                              ("".equals(follow.getFacebook().getId()) && "".equals(follow.getTwitter().getId()) && "".equals(follow.getSnapchat().getUrl()) && "".equals(follow.getGooglePlus().getUrl()) && "".equals(follow.getInstagram().getId())))) {
            mFollowUsLayout.setVisibility(View.GONE);
            return;
        }

        // Titre de la barre
        mFollowUsLayout.setVisibility(View.VISIBLE);
        mFollowUsTxt.setText(follow.getLabel());

        // Facebook
        if (follow.getFacebook().getId() != null && follow.getFacebook().getId().length() > 0
                && follow.getFacebook().getPicture() != null && !follow.getFacebook().getPicture().isEmpty()) {
            mFb.setVisibility(View.VISIBLE);
            PicassoUtils.with(requireContext()).load(follow.getFacebook().getPicture()).into(mFb);
            // Each icon's listener logs an analytics click under the follow-us chapter before
            // opening the link.
            mFb.setOnClickListener(v -> {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setChapter(R.string.NRJClickChapterFollowUs)
                        .sendClick("facebook");
                ManageOpenIntentType("fb://page/" + follow.getFacebook().getId(), "https://www.facebook.com/" + follow.getFacebook().getId(), "com.facebook.katana");
            });
        } else {
            mFb.setVisibility(View.GONE);
        }

        // Google Plus
        if (follow.getGooglePlus().getUrl() != null && follow.getGooglePlus().getUrl().length() > 0) {
            if (follow.getGooglePlus().getPicture() != null && !follow.getGooglePlus().getPicture().isEmpty()) {
            }
        }
        // Instagram
        if (follow.getInstagram().getId() != null && follow.getInstagram().getId().length() > 0
                && follow.getInstagram().getPicture() != null && !follow.getInstagram().getPicture().isEmpty()) {
            mInsta.setVisibility(View.VISIBLE);
            PicassoUtils.with(requireContext()).load(follow.getInstagram().getPicture()).into(mInsta);
            mInsta.setOnClickListener(v -> {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setChapter(R.string.NRJClickChapterFollowUs)
                        .sendClick("instagram");
                ManageOpenIntentType("instagram://user?username=" + follow.getInstagram().getId(), "https://www.instagram.com/" + follow.getInstagram().getId(), "com.instagram.android");
            });
        } else {
            mInsta.setVisibility(View.GONE);
        }

        // Snapchat
        if (follow.getSnapchat().getUrl() != null && follow.getSnapchat().getUrl().length() > 0
                && follow.getSnapchat().getPicture() != null && !follow.getSnapchat().getPicture().isEmpty()) {
            mSnap.setVisibility(View.VISIBLE);
            PicassoUtils.with(requireContext()).load(follow.getSnapchat().getPicture()).into(mSnap);
            mSnap.setOnClickListener(v -> {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setChapter(R.string.NRJClickChapterFollowUs)
                        .sendClick("snapchat");
                // The same URL is passed as both the app and the web target, so the installed
                // check does not change which URI is opened.
                ManageOpenIntentType(follow.getSnapchat().getUrl(), follow.getSnapchat().getUrl(), "com.snapchat.android");
            });
        } else {
            mSnap.setVisibility(View.GONE);
        }

        // Twitter
        if (follow.getTwitter().getUrl() != null && follow.getTwitter().getId() != null && follow.getTwitter().getUrl().length() > 0 && follow.getTwitter().getId().length() > 0
                && follow.getTwitter().getPicture() != null && !follow.getTwitter().getPicture().isEmpty()) {
            mTwitter.setVisibility(View.VISIBLE);
            PicassoUtils.with(requireContext()).load(follow.getTwitter().getPicture()).into(mTwitter);
            mTwitter.setOnClickListener(v -> {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setChapter(R.string.NRJClickChapterFollowUs)
                        .sendClick("twitter");
                ManageOpenIntentType("twitter://user?id=" + follow.getTwitter().getId(), follow.getTwitter().getUrl(), "com.twitter.android");
            });
        } else {
            mTwitter.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for any index at or past the end, e.g. index 5 on a five-entry list.
     */
    public MenuItem getMenuItem(int index) {
        if (menuItems.size() > index) {
            return menuItems.get(index);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for options-menu callbacks so that onCreateOptionsMenu runs and clears the
        // menu.
        setHasOptionsMenu(true);
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a
		// ClassCastException that carries an explanatory message.
		try {
			navigationCallbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mDrawerToggle is only created in setUp, so setUp must have run before a configuration
        // change arrives here.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection and notifies the host at once, before the list view exists;
        // onCreateView later checks the restored row.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            selectPosition(selectedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties whatever the menu holds at this point, so this fragment contributes no options
        // items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass supplies the inflated layout; the list, the adapter and both refreshes
        // below depend on it.
        fragmentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView != null) {
            menuListView = fragmentView.findViewById(R.id.menuListView);
        }
        menuListView.setOnItemClickListener((parent, view, position, id) -> selectPosition(position));
        menuAdapter = new MenuAdapter(getActivity());

        // update menuitems
        menuAdapter.updateItems(menuItems);
        // refreshMenuItems fills menuItems and notifies menuAdapter, so the adapter has to be
        // created first.
        refreshMenuItems();
        refreshLoginLayout();

        menuListView.setAdapter(menuAdapter);
        // Re-checks selectedPosition, which onCreate may have restored.
        menuListView.setItemChecked(selectedPosition, true);
        return fragmentView;
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Once the host reference is dropped, later selections are recorded but no longer
		// forwarded.
		navigationCallbacks = null;
	}

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        // The toggle consumes taps on the home button that open or close the drawer; only those
        // taps are logged as a menu click.
        if (mDrawerToggle.onOptionsItemSelected(menuItem)) {
            Tag.create()
                    .setLevel2(R.integer.NRJLevelMiscLinks)
                    .setChapter(R.string.NRJClickChapterMenu)
                    .sendClick("application");
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume so the account header follows any change to the app info
        // made while paused.
        refreshLoginLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    public void performClick(int postion) {
        selectPosition(postion);
    }

    /**
     * Shows exactly one of the account header and the no-account view, and missing app info counts
     * as no account menu. Needs fragmentView, so it only works after onCreateView.
     */
    public void refreshLoginLayout() {
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasAccountMenu()) {
            fragmentView.findViewById(R.id.fragmentHeaderAccount).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.noAccountView).setVisibility(View.GONE);
        } else {
            fragmentView.findViewById(R.id.fragmentHeaderAccount).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.noAccountView).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the entries in a fixed order: home, live, podcasts, videos, mixtapes, marketing,
     * editorial, alarm, frequencies, applications, settings. Optional entries are kept only when
     * enabled, so positions shift: podcasts is index 1 without a live entry and 2 with one.
     */
    public void refreshMenuItems() {
        refreshLoginLayout();
        menuItems.clear();
        menuItems.add(MenuItem.newInstance(MENU_ITEM_HOME, getString(R.string.drawer_item_listening)));

        LiveVideo liveVideo = BaseApplication.Companion.getLiveVideo();
        if (liveVideo != null) {
            try {
                Date publishDate = DateUtils.liveDateFormat.parse(liveVideo.getPromoStartDateString());
                Date onAirDate = DateUtils.liveDateFormat.parse(liveVideo.getStartDateString());
                Date offAirDate = DateUtils.liveDateFormat.parse(liveVideo.getEndDateString());
                Date now = new Date();
                boolean isOnAir = false;

                // The live entry shows from the promo start until the broadcast ends, using strict
                // comparisons. Example: promo 10:00, start 12:00, end 14:00; at 11:00 the first
                // clause holds, at 13:00 the second, at 15:00 neither. A date that fails to parse
                // skips the entry.
                if ((publishDate.before(now) && onAirDate.after(now)) || (onAirDate.before(now) && offAirDate.after(now))) {
                    isOnAir = true;
                }

                if (isOnAir) {
                    this.menuItems.add(MenuItem.newInstance(MENU_ITEM_LIVE, BaseApplication.getLiveVideo().getName()));
                }
            } catch (ParseException ignored) {

            }
        }
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasPodcastsMenu()) {
            menuItems.add(MenuItem.newInstance(MENU_ITEM_PODCASTS, getString(R.string.drawer_item_podcast)));
        }
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasVideosMenu()) {
            menuItems.add(MenuItem.newInstance(MENU_ITEM_VIDEOS, getString(R.string.setting_video_title)));
        }
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasMixtapeMenu()) {
            menuItems.add(MenuItem.newInstance(MENU_ITEM_MIXTAPES, getString(R.string.drawer_item_mixtapes)));
        }
        if (BaseApplication.getInfos() != null) {
            if (BaseApplication.getInfos().hasMarketingMenu() && !TextUtils.isEmpty(BaseApplication.getInfos().getMarketingLabel())) {
                menuItems.add(MenuItem.newInstance(MENU_ITEM_MARKETING, BaseApplication.getInfos().getMarketingLabel()));
            }
            if (BaseApplication.getInfos().hasEditorialMenu() && !TextUtils.isEmpty(BaseApplication.getInfos().getEditorialLabel())) {
                menuItems.add(MenuItem.newInstance(MENU_ITEM_EDITORIAL, BaseApplication.getInfos().getEditorialLabel()));
            }
        }
        menuItems.add(MenuItem.newInstance(MENU_ITEM_ALARM, getString(R.string.drawer_item_alarm)));
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasFrequenciesMenu()) {
            menuItems.add(MenuItem.newInstance(MENU_ITEM_FREQUENCIES, String.format(getString(R.string.drawer_item_frequencies), getString(R.string.app_name))));
        }
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasApplicationsMenu()) {
            menuItems.add(MenuItem.newInstance(MENU_ITEM_APPLICATIONS, getString(R.string.drawer_item_applications, getString(R.string.app_name))));
        }
        menuItems.add(MenuItem.newInstance(MENU_ITEM_SETTINGS, getString(R.string.drawer_item_settings)));
        // menuAdapter is created in onCreateView, so calling this method before then would fail
        // here.
        menuAdapter.notifyDataSetChanged();

        followUsBarPrepare();
    }

    /**
     * Permet de sélectionner un item du menu
     *
     * @param itemId id de l'item
     * @return index de l'item
     */
    public int selectItem(String itemId) {
        // An unknown id leaves index at 0, so the home row is checked and returned; unlike
        // selectPosition, this method does not notify the host.
        int index = 0;
        for (MenuItem item : menuItems) {
            if (item.getId().equals(itemId)) {
                index = menuItems.indexOf(item);
                break;
            }
        }

        selectedPosition = index;
        if (menuListView != null) {
            menuListView.setItemChecked(index, true);
        }

        return index;
    }

    /**
     * The host must call this before configuration or options-menu events reach the fragment,
     * since both use the toggle created here. It also turns on the home/up affordance of the
     * action bar.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ActionBar actionBar = getActivityActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The isAdded guard stops requireActivity from throwing when the drawer settles
                // after this fragment has been detached; invalidating makes onCreateOptionsMenu
                // run again.
                if (!isAdded()) {
                    return;
                }
                requireActivity().supportInvalidateOptionsMenu();
                BaseApplication.Companion.getEventBus().post(new DrawerClosedEvent());
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                requireActivity().supportInvalidateOptionsMenu();
                BaseApplication.Companion.getEventBus().post(new DrawerOpenedEvent());
            }
        };
        // syncState is posted to the layout's queue so that the indicator reflects the drawer's
        // state once pending layout work has run.
        this.drawerLayout.post(() -> mDrawerToggle.syncState());
        this.drawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * An unknown type does nothing, unlike selectItem, which falls back to index 0.
     */
    public void performClick(String type) {
        for (MenuItem item : menuItems) {
            if (item.getId().equals(type)) {
                selectPosition(menuItems.indexOf(item));
                break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_menu;
    }

    /**
     * Implemented by the hosting activity, which onAttach enforces; it receives positions into
     * menuItems.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
