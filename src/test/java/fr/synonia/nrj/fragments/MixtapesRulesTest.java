/*
 * Checks the rules under mixtape downloads against a local HttpServer that serves zips which point
 * outside their folder, a 404, and a slow zip, alongside ZIP_41 saved through the shared helpers.
 * Download events from the app's Otto bus are collected in order in events, and the tests read the
 * last one to see whether a download finished or was cancelled. The slow zip blocks its handler on
 * the release latch after 8 KB, so a test can see a half-written part file and stop the download
 * before the rest arrives. tearDown opens that latch before stopping the server. Folder paths are
 * recomputed here from the MD5 of each URL to check what is left on external storage.
 */
package fr.synonia.nrj.fragments;

import static fr.synonia.nrj.fragments.MixtapesJobsTest.ZIP_41;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.await;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.logIn;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.openMixtapes;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.row;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.save;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.tab;
import static fr.synonia.nrj.fragments.MixtapesJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;
import fr.zenrevan.nostalgie.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** The rules the mixtape jobs rest on: info.json and the current song, the download's gates and cancel, delete. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class MixtapesRulesTest {

    /**
     * Filled by the three handlers below in the order the bus posts them; the tests look at the
     * last element to learn how the latest download ended.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * Otto picks the handler by the parameter type, so each of the three download events lands in
     * events as it is posted.
     */
    @Subscribe public void on(DownloadStartEvent event) { events.add(event); }
    @Subscribe public void on(DownloadFinishEvent event) { events.add(event); }
    @Subscribe public void on(DownloadCancelEvent event) { events.add(event); }

    /** Other zips than the stand-in's: bad ones, and one that sends its first 8 KB then waits for {@link #release}. */
    private HttpServer zips;
    /**
     * Count of one: the slow.zip handler waits on it after its first 8 KB, and a single countDown
     * lets every waiting handler go on.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port on loopback; url() reads the chosen port back
        // from the bound address.
        zips = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so a slow.zip handler blocked on
        // release does not hold up other requests.
        zips.setExecutor(Executors.newCachedThreadPool());
        zips.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // escaping-audio.zip carries an info.json whose audio is ../other.mp3,
            // escaping-entry.zip holds one entry named ../../escaped.txt, and every other path
            // gets 100,000 zero bytes, which is not a zip at all.
            byte[] body = path.equals("/escaping-audio.zip") ? zip("info.json", "{\"audio\":\"../other.mp3\",\"playlist\":[]}")
                    : path.equals("/escaping-entry.zip") ? zip("../../escaped.txt", "x") : new byte[100_000];
            // The declared length is the full body, so for slow.zip the client knows the total of
            // 100,000 bytes and can show progress from it; missing.zip is answered with 404.
            exchange.sendResponseHeaders(path.equals("/missing.zip") ? 404 : 200, body.length);
            // Errors while writing, such as when the client drops the connection after a stop, are
            // swallowed so the handler thread simply ends.
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 8192 bytes are flushed so the client really receives them, then the
                // handler blocks until release opens, leaving the download stuck at that size.
                if (path.equals("/slow.zip")) {
                    out.write(body, 0, 8192);
                    out.flush();
                    release.await();
                }
                out.write(body);
            } catch (Exception ignored) {
            }
        });
        zips.start();
    }

    @After
    public void tearDown() {
        // The latch opens before the server stops so that a handler still blocked in await can
        // return, even when a test fails before opening it itself.
        release.countDown();
        zips.stop(0);
        // Every test here goes through the bus with this instance, so it is taken off the bus so
        // that later tests do not feed this list.
        BaseApplication.Companion.getEventBus().unregister(this);
    }

    /**
     * Uses the port the server actually bound, which differs from run to run.
     */
    private String url(String name) {
        return "http://127.0.0.1:" + zips.getAddress().getPort() + "/" + name;
    }

    /**
     * The mixtape's folder as the test expects the app to lay it out: a Mixtapes folder under
     * external storage, with one subfolder named by the MD5 of the download URL.
     */
    private static File folder(String url) {
        return new File(Environment.getExternalStorageDirectory(), "Nostalgie/Mixtapes/" + StringUtils.md5(url));
    }

    @Test
    public void infoJsonGivesTheSongsAndTheirCoversAndThePositionGivesTheSongPlaying() throws Exception {
        // The local server must be up before save fetches ZIP_41.
        StandInServer.start(StandInServer.PORT);
        // Marks external storage as mounted, which the download needs before it writes its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starts from an empty saved list, so that the count checked at the end is only ZIP_41.
        SharedUtils.getInstance(RuntimeEnvironment.getApplication()).setMixtapes(new ArrayList<>());
        BaseApplication.Companion.getEventBus().register(this);

        // Saves ZIP_41 through the shared helper, which is handed the events list.
        save(events, ZIP_41);
        Mixtape mixtape = SharedUtils.getInstance(RuntimeEnvironment.getApplication()).getMixtape(ZIP_41);
        assertEquals("mixtape-41.mp3", mixtape.getInfos().getAudio());
        List<MixtapeSong> songs = mixtape.getInfos().getPlaylist();
        assertEquals(3, songs.size());
        // Offsets are in seconds from the start of the mixtape's audio; the second song starts at
        // 2.
        assertEquals(2, songs.get(1).getOffset());
        assertEquals("Les Cassettes", songs.get(1).getArtist());
        // the covers' paths in info.json are made the files' paths in the mixtape's folder
        assertEquals(new File(folder(ZIP_41), "covers/2.png").getPath(), songs.get(1).getCover());
        assertTrue(new File(songs.get(1).getCover()).isFile());
        // the song playing is the last one started: songs start at 0, 2 and 4 seconds
        String[] playing = {"Synthé d'amour", "Synthé d'amour", "Walkman", "Walkman", "Flipper", "Flipper"};
        for (int second = 0; second < playing.length; second++) {
            assertEquals(playing[second], mixtape.getCurrentSong(second).getTitle());
        }
        // Far past the last offset, the last song is still returned: there is no upper bound on
        // the position.
        assertEquals("Flipper", mixtape.getCurrentSong(3600).getTitle());
        // A mixtape with no infos loaded returns null rather than throwing.
        assertNull(new Mixtape().getCurrentSong(0));

        // a zip whose audio or entries lead out of the mixtape's folder, or a failed answer, saves nothing
        for (String name : new String[] {"escaping-audio.zip", "escaping-entry.zip", "missing.zip"}) {
            // Each bad source must end in a DownloadCancelEvent and leave nothing saved for its
            // URL.
            save(events, url(name));
            assertTrue(name, events.get(events.size() - 1) instanceof DownloadCancelEvent);
            // The saved check is given a bare Mixtape with only the URL set, so the lookup here
            // goes by URL.
            assertFalse(name, SharedUtils.getInstance(RuntimeEnvironment.getApplication()).isMixtapeSaved(mixtapeOf(url(name))));
        }
        // The downloaded archive itself must be gone from its mixtape folder after the failure.
        assertFalse(new File(folder(url("escaping-entry.zip")), "escaping-entry.zip").exists());
        // From Mixtapes/<md5>/, the entry ../../escaped.txt would land two levels up, beside the
        // Mixtapes folder; the check is that nothing was written there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Nostalgie/escaped.txt").exists());
        // Of everything tried, only ZIP_41 stays saved.
        assertEquals(1, SharedUtils.getInstance(RuntimeEnvironment.getApplication()).getMixtapes().size());
    }

    @Test
    public void aDownloadWaitsForALoginAndTheStorageAndAStopEndsItAndRemovesThePart() throws Exception {
        // Opens the mixtapes screen with this test registered for the download events; the first
        // click below is made while logged out.
        MainActivity main = openMixtapes(this, 1);
        // the login screens close without a user: nothing is asked, nothing downloads
        row(main, R.id.mixtapesAvailableRecyclerView, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        // The login flow ends without a user, so the download must stop before asking for any
        // permission.
        NRJAuth.INSTANCE.setFailLogin();
        MixtapesJobsTest.playFor(300);
        assertNull(shadowOf(main).getLastRequestedPermission());
        // No download task was started either.
        assertTrue(BaseApplication.getMixtapesAsyncTasks().isEmpty());
        // logged in, the user refuses the storage: an error says why, nothing downloads
        logIn(main);
        row(main, R.id.mixtapesAvailableRecyclerView, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        MixtapesJobsTest.playFor(300);
        // Reads back the permissions the app asked for, so the answer below matches its request
        // code and list; it holds two results, one for each permission asked.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MixtapesJobsTest.playFor(300);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_permission_storage), error.getContentView().getText().toString());
        error.dismiss();
        // A refused storage permission must not even post a DownloadStartEvent.
        assertTrue(events.isEmpty());

        // allowed, the download runs and shows its progress; the stop button ends it
        shadowOf(main.getApplication()).grantPermissions(asked);
        String slow = url("slow.zip");
        // Row 1 is pointed at slow.zip before it is clicked, so its download stalls after 8 KB.
        BaseApplication.getMixtapes().getMixtapes().get(1).setUrl(slow);
        row(main, R.id.mixtapesAvailableRecyclerView, 1).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        // The part file is named after the last segment of the URL and is written inside the
        // mixtape's folder.
        File part = new File(folder(slow), "slow.zip");
        // 8 KB of 100 KB
        await(() -> part.length() == 8192 && row(main, R.id.mixtapesAvailableRecyclerView, 1).findViewById(R.id.mixtapeAvailableProgressText).isShown()
                && text(row(main, R.id.mixtapesAvailableRecyclerView, 1), R.id.mixtapeAvailableProgressText).equals("8 %"));
        // Stop comes before release, so the download cannot complete first; releasing then lets
        // the blocked server thread finish its answer.
        row(main, R.id.mixtapesAvailableRecyclerView, 1).findViewById(R.id.mixtapeAvailableStopButton).performClick();
        release.countDown();
        await(() -> events.get(events.size() - 1) instanceof DownloadCancelEvent);

        // Stopping removes the partial file, leaves no running task and saves nothing.
        assertFalse(part.exists());
        assertTrue(BaseApplication.getMixtapesAsyncTasks().isEmpty());
        assertFalse(SharedUtils.getInstance(main).isMixtapeSaved(mixtapeOf(slow)));
        MixtapesJobsTest.playFor(300);
        // After a short while the row is back to its download button, with no progress bar.
        View row = row(main, R.id.mixtapesAvailableRecyclerView, 1);
        assertTrue(row.findViewById(R.id.mixtapeAvailableDownloadButton).isShown());
        assertFalse(row.findViewById(R.id.mixtapeAvailableProgressBar).isShown());
    }

    @Test
    public void aLongPressAsksThenDeletesTheMixtapeFromTheDiskAndTheLists() throws Exception {
        // Opens the mixtapes screen on its first tab, where ZIP_41 will show among the saved
        // mixtapes.
        MainActivity main = openMixtapes(this, 0);
        save(events, ZIP_41);
        MixtapesJobsTest.playFor(200);
        File folder = folder(ZIP_41);
        // The audio named in info.json was written into the mixtape's folder.
        assertTrue(new File(folder, "mixtape-41.mp3").isFile());

        // "cancel" keeps it
        row(main, R.id.mixtapesSavedRecyclerView, 0).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The question names the mixtape by its title.
        assertEquals("Supprimer la mixtape La mixtape des années 80 de votre téléphone ?", confirm.getContentView().getText().toString());
        // The negative button must leave both the saved list and the folder untouched.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        MixtapesJobsTest.playFor(200);
        assertEquals(1, SharedUtils.getInstance(main).getMixtapes().size());
        assertTrue(folder.isDirectory());

        row(main, R.id.mixtapesSavedRecyclerView, 0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MixtapesJobsTest.playFor(200);
        assertFalse(folder.exists());
        assertTrue(SharedUtils.getInstance(main).getMixtapes().isEmpty());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.mixtapesSavedRecyclerView)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.mixtapeSavedPlaceholder).isShown());
        // the available list offers it again
        tab(main, 1);
        // Back on the available tab, the row offers the download again, so deleting also resets
        // its state there.
        assertTrue(row(main, R.id.mixtapesAvailableRecyclerView, 0).findViewById(R.id.mixtapeAvailableDownloadButton).isShown());
    }

    /**
     * Sets only the URL, which is all the saved checks in this file need.
     */
    private static Mixtape mixtapeOf(String url) {
        Mixtape mixtape = new Mixtape();
        mixtape.setUrl(url);
        return mixtape;
    }

    /**
     * Builds a zip in memory with a single entry and the given UTF-8 text; try-with-resources
     * closes the stream, which writes the zip's end records before the bytes are read out.
     */
    private static byte[] zip(String name, String content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Fails the test at once, since a zip that cannot be built is a setup error.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }
}
