/*
 * Drives the Mixtapes screen of the drawer through listing, login, storage permission, download
 * and playback against the local StandInServer. The test instance subscribes to the app's event
 * bus and records the download events in order. Several checks wait on those events through await.
 * The static helpers are shared with MixtapesRulesTest: openMixtapes resets the stored user, the
 * saved mixtapes and the running tasks before opening a tab. save runs the app's downloader
 * directly, and playFor advances both the looper and the player's services.
 */
package fr.synonia.nrj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.auth.network.ServiceBuilder;
import fr.synonia.auth.network.api.AccountApi;
import fr.synonia.auth.network.model.APIParamCreateUser;
import fr.synonia.auth.network.model.APIParamUser;
import fr.synonia.auth.network.model.APIUser;
import fr.synonia.auth.network.model.APIUserInfo;
import fr.synonia.auth.setting.AuthSharedPref;
import fr.synonia.auth.ui.api.NRJAuthActivity;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.MixtapeDownloaderAsynctask;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;
import fr.zenrevan.nostalgie.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.StartDriver;

/** The mixtapes' jobs, from the drawer's Mixtapes screen, against the stand-in server. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class MixtapesJobsTest {

    /**
     * The download URL of the mixtape these tests save; its MD5 names the folder the file is
     * unzipped into.
     */
    static final String ZIP_41 = "http://127.0.0.1:" + StandInServer.PORT + "/media/mixtapes/41.zip";

    /** The download events the app posted, in order. */
    final List<Object> events = new ArrayList<>();

    /**
     * Registered by openMixtapes through the listener argument; the three handlers append start,
     * finish and cancel events to one list, keeping their order.
     */
    @Subscribe public void on(DownloadStartEvent event) { events.add(event); }
    @Subscribe public void on(DownloadFinishEvent event) { events.add(event); }
    @Subscribe public void on(DownloadCancelEvent event) { events.add(event); }

    /**
     * The bus is application-wide, so a test that stays registered would keep receiving the next
     * test's events.
     */
    @After
    public void tearDown() {
        BaseApplication.Companion.getEventBus().unregister(this);
    }

    @Test
    public void theDrawersMixtapesScreenListsTheAvailableMixtapesOfTheServer() throws Exception {
        // Tab 1 is the available mixtapes, tab 0 the saved ones.
        MainActivity main = openMixtapes(this, 1);

        assertEquals(2, BaseApplication.getMixtapes().getMixtapes().size());
        assertEquals("Mixtapes du 05/01/2026", text(main, R.id.mixtapesAvailableTitleTextView));
        assertEquals("La mixtape des années 80", text(row(main, R.id.mixtapesAvailableRecyclerView, 0), R.id.mixtapeAvailableTitle));
        assertEquals("Slows du dimanche", text(row(main, R.id.mixtapesAvailableRecyclerView, 1), R.id.mixtapeAvailableTitle));
        assertTrue(row(main, R.id.mixtapesAvailableRecyclerView, 0).findViewById(R.id.mixtapeAvailableDownloadButton).isShown());
    }

    @Test
    public void aDownloadAsksForALoginAndTheStorageThenUnzipsAndSavesTheMixtape() throws Exception {
        MainActivity main = openMixtapes(this, 1);
        row(main, R.id.mixtapesAvailableRecyclerView, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        StartDriver.run(300);
        // the login screens open over the main screen, which a phone stops; the user logs in there and they close
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(NRJAuthActivity.class.getName(), login.getComponent().getClassName());
        // Covering stops the main screen as a phone would while the login screens are on top;
        // uncovering resumes it once they close.
        StartDriver.cover(main);
        logInOnScreens(Robolectric.buildActivity(NRJAuthActivity.class, login).setup().get());
        StartDriver.uncover(main);
        StartDriver.run(300);
        // the storage permission is asked; the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Two events are expected: a start and then a finish.
        await(() -> events.size() == 2);

        assertEquals(DownloadStartEvent.class, events.get(0).getClass());
        assertEquals(DownloadFinishEvent.class, events.get(1).getClass());
        File folder = new File(Environment.getExternalStorageDirectory(), "Nostalgie/Mixtapes/" + StringUtils.md5(ZIP_41));
        Mixtape saved = SharedUtils.getInstance(main).getMixtape(ZIP_41);
        assertEquals(new File(folder, "mixtape-41.mp3").getPath(), saved.getLocalUrl());
        assertTrue(new File(saved.getLocalUrl()).length() > 0);
        // The zip is removed after unzipping, leaving only the extracted mp3.
        assertFalse(new File(folder, "41.zip").exists());
        // The finished task has been taken out of the running-task map.
        assertTrue(BaseApplication.getMixtapesAsyncTasks().isEmpty());
        // the row now shows the radio and the play button instead of the download button
        View row = row(main, R.id.mixtapesAvailableRecyclerView, 0);
        assertFalse(row.findViewById(R.id.mixtapeAvailableDownloadButton).isShown());
        assertEquals("Nostalgie Années 80", text(row, R.id.mixtapeAvailableRadioTitle));
        // and the saved tab lists it
        tab(main, 0);
        assertEquals("La mixtape des années 80", text(row(main, R.id.mixtapesSavedRecyclerView, 0), R.id.mixtapeSavedTitle));
    }

    @Test
    public void aSavedMixtapePlaysItsFileAndItsSongsFollowTheirStartTimes() throws Exception {
        MainActivity main = openMixtapes(this, 1);
        // Saves through the downloader directly, skipping the login and permission steps.
        save(events, ZIP_41);
        tab(main, 0);
        row(main, R.id.mixtapesSavedRecyclerView, 0).performClick();

        // ready in half a second; the songs start at 0, 2 and 4 seconds of the file
        playFor(1500);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, NRJPlayer.getInstance().getPlayingState());
        assertEquals("Synthé d'amour", text(main, R.id.miniPlayerTitleTextView));
        // At 3.5 s the file is past the second song's start at 2 s.
        playFor(2000);
        assertEquals("Walkman", text(main, R.id.miniPlayerTitleTextView));
        // At 5.5 s the file is past the third song's start at 4 s; the current media is the saved
        // mixtape's local file.
        playFor(2000);
        assertEquals("Flipper", text(main, R.id.miniPlayerTitleTextView));
        assertEquals(SharedUtils.getInstance(main).getMixtape(ZIP_41).getLocalUrl(),
                ((Mixtape) NRJPlayer.getInstance().getCurrentMedia()).getLocalUrl());
        assertEquals("Sophie Arcade", text(main, R.id.miniPlayerSubTitleTextView));
    }

    /** Logs in on the login screens with a new account of the app's site, its profile complete, until they close. */
    private static void logInOnScreens(Activity login) throws Exception {
        // Creates the account and completes its profile through the auth API first, with the same
        // 4 and "1.1" arguments in both calls. Then it drives the screens: username, continue,
        // wait for the password step, password, connect. It waits until the activity finishes.
        AccountApi api = ServiceBuilder.Companion.build(AccountApi.class, NRJAuth.INSTANCE.getBaseUrl(), new OkHttpClient());
        APIUser user = api.createUser(4, new APIParamCreateUser("app", "radio", new APIParamUser("lea@example.com", "motdepasse")), "1.1").execute().body();
        api.updateUserInfo(4, new APIUserInfo("Léa", "Roux", "23/01/1980", "5 quai Voltaire", "69002", "Lyon", null, 2, "France"), user.getApiToken(), "1.1").execute();
        ((TextView) login.findViewById(R.id.editLoginUsername)).setText("lea@example.com");
        login.findViewById(R.id.btnLoginContinue).performClick();
        await(() -> login.findViewById(R.id.btnLoginConnect).isShown());
        ((TextView) login.findViewById(R.id.editLoginPassword)).setText("motdepasse");
        login.findViewById(R.id.btnLoginConnect).performClick();
        await(login::isFinishing);
    }

    // ----- shared with MixtapesRulesTest -----

    /** Starts the app, with no user logged in and no mixtape saved, and opens the drawer's Mixtapes on a tab. */
    static MainActivity openMixtapes(Object listener, int tab) throws Exception {
        // The reset steps run after the start and before the drawer click, so the screen opens
        // with no user, no saved mixtape and no running download.
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        // the device's shared storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AuthSharedPref(main).signOut();
        SharedUtils.getInstance(main).setMixtapes(new ArrayList<>());
        BaseApplication.getMixtapesAsyncTasks().clear();
        // Registering here means events from any download started later reach the listener.
        BaseApplication.Companion.getEventBus().register(listener);
        ListView menu = main.findViewById(R.id.menuListView);
        // Finds the drawer item by its shown title, building each row's view, and clicks it.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item.findViewById(R.id.title)).getText().toString().equals("Mixtapes")) menu.performItemClick(item, i, i);
        }
        StartDriver.run(300);
        tab(main, tab);
        return main;
    }

    static void tab(MainActivity main, int tab) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mixtapesTabs)).getChildAt(0)).getChildAt(tab).performClick();
        StartDriver.run(300);
    }

    static void logIn(MainActivity main) {
        // Stores a user straight into the auth preferences, so the app sees someone logged in
        // without going through the screens.
        new AuthSharedPref(main).setUser(new Gson().fromJson("{\"id\":7,\"email\":\"lea@example.com\",\"api_token\":\"t7\"}", APIUser.class));
    }

    /** Downloads the mixtape of that zip with the app's downloader, as its download button does, until it ends. */
    static void save(List<Object> events, String url) throws Exception {
        Mixtape mixtape = new Mixtape();
        mixtape.setUrl(url);
        mixtape.setRadioId(401);
        mixtape.setTitle("La mixtape des années 80");
        int before = events.size();
        BaseApplication.getMixtapesAsyncTasks().put(url, new MixtapeDownloaderAsynctask(mixtape).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        await(() -> events.size() > before && !(events.get(events.size() - 1) instanceof DownloadStartEvent));
    }

    /** Runs the main looper and the services the app starts, the clock of the player going on by millis. */
    static void playFor(long millis) throws Exception {
        // Works in 100 ms steps, so millis is rounded up to a multiple of 100: 1500 gives 15
        // steps. Each step runs 20 ms of work, starts the services the app asked for, then
        // advances the main looper 100 ms.
        for (long done = 0; done < millis; done += 100) {
            StartDriver.run(20);
            StartDriver.startServices(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Checks the condition every 50 ms of looper time and fails with "timed out" after 20 s of
     * wall-clock time.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartDriver.run(50);
        }
    }

    static View row(MainActivity main, int list, int position) {
        RecyclerView recycler = main.findViewById(list);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // Only rows laid out on screen have a holder, so a missing one fails here with its
        // position.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static String text(Object root, int id) {
        // The root may be the activity or a row view; both are searched for the id the same way.
        View view = root instanceof MainActivity ? ((MainActivity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
