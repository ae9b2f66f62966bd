/*
 * Drives the app's live radio player under Robolectric. Each test first starts the app to its home
 * screen with the premium radio playing, then acts the way a user or the system would: view
 * clicks, notification intents, media-button, headset and connectivity broadcasts, and direct
 * calls on the NRJPlayer singleton. It then reads back the player's state and current item, the
 * last foreground notification of NRJPlayerService, and the texts on the home screen and the mini
 * player. Most actions are followed by settle(), which hands the services the intents the app
 * started and runs the main looper, because the player's work happens there. The singleton carries
 * the player's state from one step of a test to the next.
 */
package fr.synonia.nrj.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.auth.ui.api.NRJAuthActivity;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.cast.IcyStreamMeta;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SettingsUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.StartDriver;

/** Live radio playback, from the home screen, the mini player, the notification and the system. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class LivePlaybackTest {

    /**
     * The Robolectric application, used for system services, broadcasts, preferences and the
     * shadow's record of started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theHomeScreenPlaysTheRadioInTheForegroundWithItsSongThenPausesAndStops() throws Exception {
        Activity home = start();
        NRJPlayer player = NRJPlayer.getInstance();
        // start() has already played the premium radio and settled, so the state is playing before
        // anything is clicked.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getPlayingState());
        // the premium radio's first next slot in 64k AAC, with its ad parameters and the consent string
        String consent = PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_TCString", null);
        String url = player.getCurrentPlayingItem().getUrl();
        // Only the prefix and the suffix are checked, because the awparams segment between them
        // varies; the URL is passed as the message so a failure shows it in full.
        assertTrue(url, url.startsWith("http://127.0.0.1:8947/media/live/400/next1/aac64?origine=app_nostalgie_android&awparams=segment%3A")
                && url.endsWith("&aw_0_1st.station=nostalgie&aw_0_req.userConsent=" + consent));
        Notification shown = shadowOf(service()).getLastForegroundNotification();
        assertFalse(shadowOf(service()).isForegroundStopped());
        assertEquals("Nostalgie", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Metadata song = player.getCurrentMetaData();
        assertEquals(song.getTitle() + "-" + song.getArtistName(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // While the radio plays, the notification is ongoing and cannot be swiped away. After the
        // pause the flag is cleared, so the delete intent used below can fire.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        home.findViewById(R.id.homePlayerPlayPauseControlLayout).findViewById(R.id.playButton).performClick();
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getPlayingState());
        // Re-read so that `shown` is the paused notification, whose deleteIntent is sent further
        // down.
        shown = shadowOf(service()).getLastForegroundNotification();
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);

        // the device moving to another network leaves the pause alone
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast reaches the app's receivers while the player is paused; the
        // state staying paused shows that the receiver does not restart playback.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.getPlayingState());

        // swiping the paused notification away stops the player
        shown.deleteIntent.send();
        settle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, player.getPlayingState());
    }

    @Test
    public void whileTheRadioPlaysTheHomeScreenMiniPlayerAndNotificationFollowTheSongItsStreamNames() throws Exception {
        Activity home = start();
        // the premium's next slot: the song shown is the one its stream names
        Metadata song = NRJPlayer.getInstance().getCurrentMetaData();
        // The ICY title reads "artist - title", while the notification text below joins them as
        // "title-artist", so each side is rebuilt in its own order.
        assertEquals(streamTitle(), song.getArtistName() + " - " + song.getTitle());

        // another radio, two seconds before its song ends by the stand-in's clock: the next one shows within seconds
        NRJPlayer.getInstance().play(BaseApplication.getRadioById(401));
        settle();
        song = NRJPlayer.getInstance().getCurrentMetaData();
        // ts and timeDuration are in seconds and the clock is in milliseconds. For example, ts
        // 1000 and duration 180 give (1000 + 180) × 1000 − 2000 = 1 178 000, two seconds before
        // the song ends.
        StandInServer.setClock((song.getTs() + (long) song.getTimeDuration()) * 1000 - 2000);
        // Settles at most five more times, stopping as soon as the title changes. If it never
        // changes, the stream-title assertion below fails instead of the loop hanging.
        for (int i = 0; i < 5 && NRJPlayer.getInstance().getCurrentMetaData().getTitle().equals(song.getTitle()); i++) settle();
        song = NRJPlayer.getInstance().getCurrentMetaData();
        assertEquals(streamTitle(), song.getArtistName() + " - " + song.getTitle());
        assertEquals(song.getTitle(), ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals(song.getTitle(), ((TextView) home.findViewById(R.id.miniPlayer).findViewById(R.id.miniPlayerTitleTextView)).getText().toString());
        assertEquals(song.getTitle() + "-" + song.getArtistName(), shadowOf(service()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nextAndPreviousFromHomeMiniPlayerAndNotificationFollowTheQueueAndTheSongShownFollows() throws Exception {
        Activity main = start();
        // From the premium radio 400, the home screen's next goes to 401 and the mini player's
        // next to 402. The notification's first action then leads back to 401, acting as previous.
        main.findViewById(R.id.homePlayerNext).performClick();
        settle();
        assertEquals(401, playingRadio());
        main.findViewById(R.id.miniPlayer).findViewById(R.id.next).performClick();
        settle();
        assertEquals(402, playingRadio());
        shadowOf(service()).getLastForegroundNotification().actions[0].actionIntent.send();
        settle();
        assertEquals(401, playingRadio());
        // the notification shows the radio; the home screen and the mini player the song now playing on it
        assertEquals("Nostalgie Années 80", shadowOf(service()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Metadata song = NRJPlayer.getInstance().getCurrentMetaData();
        assertEquals(song.getTitle(), ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(song.getTitle(), ((TextView) main.findViewById(R.id.miniPlayer).findViewById(R.id.miniPlayerTitleTextView)).getText().toString());

        // a queue given with the radio: next stays within it and wraps
        ArrayList<WebRadios> queue = new ArrayList<>(Arrays.asList(BaseApplication.getRadioById(403), BaseApplication.getRadioById(401)));
        // The given queue replaces the default order. From 403, next gives 401, next again wraps
        // back to 403, and previous returns to 401. No settle is needed, because the current media
        // is read back straight after each skip.
        NRJPlayer.getInstance().play(queue.get(0), queue);
        NRJPlayer.getInstance().skipToNext();
        assertEquals(401, playingRadio());
        NRJPlayer.getInstance().skipToNext();
        assertEquals(403, playingRadio());
        NRJPlayer.getInstance().skipToPrevious();
        assertEquals(401, playingRadio());
    }

    @Test
    public void aPlaylistWithoutTheSongPlayingNowShowsItsComingSongsOnTheHomeScreen() throws Exception {
        Activity home = start();
        NRJPlayer.getInstance().play(BaseApplication.getRadioById(401));
        settle();
        // the radio's playlist with only its coming songs (ids 1 and 2), none with id 0
        ArrayList<Metadata> coming = new ArrayList<>();
        // Builds songs with ids 1 and 2 only, so the playlist has no song with id 0.
        for (int id = 1; id <= 2; id++) {
            Metadata song = new Metadata();
            song.setId(id);
            song.setSg("sg" + id);
            song.setTitle("Chanson " + id);
            song.setArtistName("Artiste " + id);
            song.setCoverImage("");
            coming.add(song);
        }
        Playlist playlist = Playlist.newInstance(401, coming, 0);
        // The playlist is stored in MetadatasWorker's map under radio 401 before the event is
        // posted, and the list is counted straight after the post with no settle.
        MetadatasWorker.Companion.getPlaylists().put(401, playlist);
        BaseApplication.Companion.getEventBus().post(new PlaylistChangedEvent(playlist));
        // Both coming songs get a row.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.listeningRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void mediaButtonsAndAnUnpluggedHeadsetDriveThePlayer() throws Exception {
        start();
        // Starting on 400, next gives 401. Pause then holds the player, and a next while paused
        // moves to 402 and plays again.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(401, playingRadio());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, NRJPlayer.getInstance().getPlayingState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(402, playingRadio());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, NRJPlayer.getInstance().getPlayingState());
        // the headset's play/pause button pauses, then plays again
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, NRJPlayer.getInstance().getPlayingState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, NRJPlayer.getInstance().getPlayingState());
        // A headset-plug broadcast with state 0 means unplugged, and it pauses the playing radio.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, NRJPlayer.getInstance().getPlayingState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, NRJPlayer.getInstance().getPlayingState());
    }

    @Test
    public void theHomeScreenTogglesHdAndFavouriteAndSharesTheSongNowPlaying() throws Exception {
        Activity main = start();
        // The HD toggle stores HIGH as the listening quality.
        main.findViewById(R.id.homePlayerHDFramelayout).performClick();
        settle();
        assertEquals(SharedUtils.HIGH, SharedUtils.getInstance(app).getListeningQuality());
        // the premium radio goes on with its next slot; a radio without next slots plays its HD stream
        assertTrue(NRJPlayer.getInstance().getCurrentPlayingItem().getUrl().contains("/400/next1/aac64"));
        main.findViewById(R.id.homePlayerNext).performClick();
        settle();
        // Radio 401 has no next slot, so with HIGH quality its item is the HD stream.
        assertTrue(NRJPlayer.getInstance().getCurrentPlayingItem().isHD());
        assertTrue(NRJPlayer.getInstance().getCurrentPlayingItem().getUrl().startsWith("http://127.0.0.1:8947/media/live/401/aac_hd?"));

        // logged out, a favourite asks for the login first
        main.findViewById(R.id.favoriteButtonRate).performClick();
        settle();
        assertEquals(NRJAuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharedUtils.getInstance(app).isFavorite(BaseApplication.getRadioById(401)));

        // Registers one activity that answers ACTION_SEND of text/plain, so the share intent
        // inside the chooser names its package.
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "org.example.messages";
        messages.activityInfo.name = "org.example.messages.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        main.findViewById(R.id.shareButton).performClick();
        settle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Metadata song = NRJPlayer.getInstance().getCurrentMetaData();
        assertEquals("org.example.messages", share.getPackage());
        // The title is URL-encoded in UTF-8 and then lowercased, so "Ma Chanson" is looked for as
        // "/ma+chanson/401/" after the hit path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://127.0.0.1:8947/hit/")
                && share.getStringExtra(Intent.EXTRA_TEXT).contains("/" + URLEncoder.encode(song.getTitle(), "UTF-8").toLowerCase() + "/401/"));
    }

    @Test
    public void aFailingStreamFallsBackThenOfflineIsRetriedSixTimesAndPlaysAgainWhenTheNetworkComesBack() throws Exception {
        start();
        WebRadios radio = BaseApplication.getRadioById(402);
        // Index 0 is the radio's first stream URL. Registering an IOException for its data source
        // makes the platform player fail to prepare it, and index 1 is expected to play instead.
        String first = SettingsUtils.getUrlForRadio(radio, null, 0).getUrl();
        ShadowMediaPlayer.addException(DataSource.toDataSource(first), new IOException("connection refused"));
        NRJPlayer.getInstance().play(radio);
        settle();
        // the 64k AAC stream fails: the next URL of the radio, its 128k MP3 stream, plays
        assertEquals(SettingsUtils.getUrlForRadio(radio, null, 1).getUrl(), NRJPlayer.getInstance().getCurrentPlayingItem().getUrl());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, NRJPlayer.getInstance().getPlayingState());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With the network marked disconnected, the stream failure puts the player in the error
        // state instead of falling back again.
        NRJPlayer.getInstance().play(radio);
        settle();
        // offline, the error is retried every ten seconds, six times, then the player pauses
        for (int retry = 1; retry <= 6; retry++) {
            assertEquals(PlaybackStateCompat.STATE_ERROR, NRJPlayer.getInstance().getPlayingState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            settle();
        }
        assertEquals(PlaybackStateCompat.STATE_ERROR, NRJPlayer.getInstance().getPlayingState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, NRJPlayer.getInstance().getPlayingState());

        // Clears the registered exception. Every source then reports 180 000 ms of duration and a
        // 500 ms preparation delay, so the next prepare succeeds.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connected broadcast alone brings playback back; play is not called again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, NRJPlayer.getInstance().getPlayingState());
    }

    @Test
    public void aRetryDueAfterAnErrorDoesNotPlayOnceTheUserHasQuit() throws Exception {
        Activity home = start();
        WebRadios radio = BaseApplication.getRadioById(402);
        // The first URL fails and the device is offline from the start, so the first play ends in
        // the error state and a retry becomes due.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SettingsUtils.getUrlForRadio(radio, null, 0).getUrl()), new IOException("connection refused"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NRJPlayer.getInstance().play(radio);
        settle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, NRJPlayer.getInstance().getPlayingState());

        // the user quits before the retry ten seconds later: the player service stops itself and
        // the system destroys it
        home.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(shadowOf(service()).isStoppedBySelf());
        // The test calls onDestroy itself, in the system's place, after checking that the service
        // stopped itself.
        service().onDestroy();
        // Waits past the ten-second retry, then drains every service intent started since. None
        // may be a play action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            assertFalse(NRJPlayerService.ACTION_PLAY.equals(started.getAction()));
        }
    }

    /** The app started to its home screen, the premium radio playing. */
    private Activity start() throws Exception {
        Activity home = StartDriver.startToHome(false);
        // the radio listened to last, in the settings of an earlier test's process, plays at start
        NRJPlayer.getInstance().play(BaseApplication.getPremium());
        settle();
        return home;
    }

    private void mediaButton(int keyCode) throws Exception {
        // setPackage keeps the broadcast within the app's own receivers. Only the key-up event is
        // sent, and it is enough to drive the player.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        settle();
    }

    /** The title the playing stream names now (its ICY metadata). */
    private static String streamTitle() throws IOException {
        // Opens the current stream's URL and reads the title from its ICY metadata.
        return new IcyStreamMeta(new URL(NRJPlayer.getInstance().getCurrentPlayingItem().getUrl())).getTitle();
    }

    private static int playingRadio() {
        // The current media must be a WebRadios here, so this helper suits only live radio.
        return ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId();
    }

    private static NRJPlayerService service() {
        return StartDriver.service(NRJPlayerService.class);
    }

    /** The app's services get what the app started, and the player and the server answer. */
    private void settle() throws Exception {
        // Four rounds, so that work set off in one round, such as a service intent or a posted
        // task, is picked up and run in the next.
        for (int i = 0; i < 4; i++) {
            StartDriver.startServices(app);
            StartDriver.run(500);
        }
    }
}
