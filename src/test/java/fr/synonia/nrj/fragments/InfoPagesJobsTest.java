/*
 * Drives the real app from start to home screen with StartDriver, then opens drawer pages and
 * buttons and checks what they show and which activities or services they start. Pages open
 * through the static open, which InfoPagesRulesTest also uses. Started intents are read from the
 * Robolectric application's shadow queue, one per nextStarted call, so the order of clicks and
 * reads matters. Location, the shared AppInfos and stored preferences are set on static or shared
 * app state before the page that reads them is opened. The web pages load from the local
 * StandInServer at HOST.
 */
package fr.synonia.nrj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.auth.ui.api.NRJAuthActivity;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.CardActivity;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.ReactActivity;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.UpdateUtils;
import fr.zenrevan.nostalgie.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import standin.StartDriver;

/** The frequencies, group apps, settings and web pages of the drawer and the home screen, and the push data of the start. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class InfoPagesJobsTest {

    /**
     * Every web page and API URL the app loads in these tests starts with this base.
     */
    static final String HOST = "http://127.0.0.1:" + StandInServer.PORT;
    /**
     * The shadow of this application records every activity and service the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Clicks the drawer item and then runs the looper for 1500 ms, so the fragment transaction and
     * the page's loads finish before the container's fragment is read back.
     */
    static Fragment open(MainActivity main, String item) throws Exception {
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).performClick(item);
        StartDriver.run(1500);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Each call removes one intent from the queue, so a second call returns the next start, or
     * null once the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theFrequenciesListNamesTheNearestCityInTheTitle() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        // The coordinates are set after the start but before the page opens, because the page
        // reads them when it is built.
        BaseApplication.Companion.setLatitude(45.75);   // in Lyon
        BaseApplication.Companion.setLongitude(4.84);
        open(main, MenuFragment.MENU_ITEM_FREQUENCIES);
        ListView list = main.findViewById(R.id.frequenciesListView);
        assertEquals(6, list.getAdapter().getCount());
        // The list keeps its alphabetical order, starting with Bordeaux; only the title names the
        // nearest city, Lyon.
        assertEquals("Bordeaux", ((Frequency) list.getAdapter().getItem(0)).getCity());
        assertEquals("Nostalgie Lyon 103.4", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anInstalledGroupAppOpensWithItsSchemeAnotherOnItsStorePage() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "fr.example.nrj";
        // Registering this package as installed makes its row offer "Ouvrir"; the second app stays
        // uninstalled.
        shadowOf(app.getPackageManager()).installPackage(installed);
        open(main, MenuFragment.MENU_ITEM_APPLICATIONS);
        RecyclerView apps = main.findViewById(R.id.applicationsRecyclerView);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Ouvrir", ((TextView) apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.openOrDownloadTextView)).getText().toString());

        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The installed app opens through its scheme, and opening it also sends the player a
        // pause.
        assertEquals("nrj://webradios", nextStarted().getDataString());
        List<String> toThePlayer = new ArrayList<>();
        // Drains every service intent started so far and keeps their actions, since the pause need
        // not be the first one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) toThePlayer.add(i.getAction());
        assertTrue(toThePlayer.contains("action_pause"));

        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The uninstalled app falls back to the store's details page for its package.
        assertEquals("market://details?id=fr.example.cherie", nextStarted().getDataString());
    }

    @Test
    public void aGroupAppNotInstalledOnADeviceWithoutAStoreSaysItIsNotFound() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        open(main, MenuFragment.MENU_ITEM_APPLICATIONS);
        RecyclerView apps = main.findViewById(R.id.applicationsRecyclerView);
        // With activity checking on, Robolectric throws for an intent no activity resolves, so the
        // store link fails; checking is switched off again right after, so later starts in the
        // test are not refused.
        shadowOf(app).checkActivities(true);   // no activity takes the store page
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(app).checkActivities(false);
        // Gives the snackbar time to show before its text is read.
        StartDriver.run(500);
        assertEquals("Application introuvable", ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void settingsShowTheLocationTheVersionAndTheTermsPage() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        // Kept so that identity can be compared after the page opens.
        AppInfos before = BaseApplication.getInfos();
        open(main, MenuFragment.MENU_ITEM_SETTINGS);
        // A different instance proves the settings page fetched the infos again instead of reusing
        // the one from the start.
        assertNotSame(before, BaseApplication.getInfos());   // reloaded on resume
        assertEquals("Activée", ((TextView) main.findViewById(R.id.locationStatus)).getText().toString());
        assertEquals("Version 7.0.1 (701)", ((TextView) main.findViewById(R.id.versionNumberValue)).getText().toString());

        main.findViewById(R.id.locationSettingsView).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details screen is opened for the app's own package.
        assertEquals("package:fr.zenrevan.nostalgie", settings.getDataString());
        main.findViewById(R.id.settingAppTitle).performClick();
        assertEquals(main.getString(R.string.site), nextStarted().getDataString());
        StartDriver.run(100);   // the bound views take one click per turn of the looper
        main.findViewById(R.id.rgdpTextVIew).performClick();
        StartDriver.run(500);
        // The consent button shows the purposes dialog of the Didomi SDK.
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(io.didomi.sdk.PurposesFragment.TAG)).requireDialog().isShowing());

        RecyclerView terms = main.findViewById(R.id.termList);
        terms.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = nextStarted();
        assertEquals(InformationsActivity.class.getName(), page.getComponent().getClassName());
        // Robolectric does not launch the recorded intent by itself, so the page is built here
        // from that intent.
        InformationsActivity informations = Robolectric.buildActivity(InformationsActivity.class, page).setup().get();
        // the app's fixed terms, legal notice first
        assertEquals(BaseApplication.getInfos().getTerms().get(0).getUrl(), shadowOf((WebView) informations.findViewById(R.id.informationsWebview)).getLastLoadedUrl());
        assertEquals("Mentions légales", informations.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theMarketingPageAndItsCloseLinkThroughTheLoginGate() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        AppInfos infos = BaseApplication.getInfos();
        // Enables the marketing entry on the live shared infos; refreshMenuItems is then needed
        // for the drawer to rebuild its items from them.
        infos.setMarketingMenu(true);
        infos.setMarketingLabel("Jeux");
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).refreshMenuItems();
        // a link of the home screen's marketing banner
        main.goToMarketingWith(HOST + "/web/jeu");
        StartDriver.run(1500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MarketingFragment);
        WebView page = main.findViewById(R.id.marketingWebView);
        assertEquals(HOST + "/web/jeu", shadowOf(page).getLastLoadedUrl());
        assertEquals("Jeux", main.getSupportActionBar().getTitle().toString());

        // A link using the marketing scheme is taken over by the page's client, which returns
        // true; once the looper runs, the login screen starts.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, main.getString(R.string.marketing_url_scheme)));
        StartDriver.run(500);
        assertEquals(NRJAuthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The global layout listeners of the window, where the pages' keyboard listeners go. */
    private static int layoutListeners(Activity activity) throws Exception {
        // Reads the private listener list of the decor view's ViewTreeObserver and its size method
        // by reflection, so this depends on that platform field's name.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(activity.getWindow().getDecorView().getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    @Test
    public void theEditorialPageAndTheReactPageOfTheSongPlaying() throws Exception {
        main = (MainActivity) StartDriver.startToHome(false);
        open(main, MenuFragment.MENU_ITEM_EDITORIAL);
        assertEquals(HOST + "/web/editorial", shadowOf((WebView) main.findViewById(R.id.marketingWebView)).getLastLoadedUrl());
        assertEquals("À la une", main.getSupportActionBar().getTitle().toString());
        // a page opened again leaves no keyboard listener of its first view behind
        int listeners = layoutListeners(main);
        open(main, MenuFragment.MENU_ITEM_HOME);
        open(main, MenuFragment.MENU_ITEM_EDITORIAL);
        assertEquals(listeners, layoutListeners(main));

        open(main, MenuFragment.MENU_ITEM_HOME);
        main.findViewById(R.id.reactButton).performClick();
        Intent react = nextStarted();
        assertEquals(ReactActivity.class.getName(), react.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ReactActivity.class, react).setup().get();
        // The song page's URL ends with 400, the last segment the app appends.
        assertEquals(HOST + "/web/react/400", shadowOf((WebView) page.findViewById(R.id.reactWebView)).getLastLoadedUrl());
    }

    @Test
    public void aPlainDeepLinkOpensItsPageInAWebViewCard() throws Exception {
        // what the push's deep link handler keeps before it starts the app
        SharedUtils.getInstance(app).setDeepLink(HOST + "/web/offre");
        // With a deep link stored, the start ends on a CardActivity rather than MainActivity.
        Activity shown = StartDriver.startToHome(false);
        assertEquals(CardActivity.class, shown.getClass());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the card's page comes 800 ms after
        WebView page = shown.findViewById(R.id.marketingWebView);
        assertEquals(HOST + "/web/offre", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theStartPostsThePushDataTheUpdateDocumentEnables() throws Exception {
        // A last update date of -1 lies in the past, so the start does not treat the update check
        // as postponed.
        SharedUtils.getInstance(app).setUpdateLastDate(-1);
        StartDriver.startToHome(false);
        assertTrue(BaseApplication.Companion.getPushDataSendEnabled());
        // The start read from the update document that sending push data is on and where to send
        // it.
        assertEquals(HOST + "/api/fr/nostalgie/push_prod", BaseApplication.Companion.getPushDataUrl());
        // Clears earlier logs, so the first PUSHCFG22 entry read below is the one this post
        // writes.
        ShadowLog.clear();
        // what the main screen does once the push token is known
        new UpdateUtils().SendPushData();
        StartDriver.run(1500);
        assertEquals("ok", ShadowLog.getLogsForTag("PUSHCFG22").get(0).msg);
    }
}
