/*
 * Drives the app the way outside hosts do. A media browser connects to NRJPlayerService under a
 * chosen package and uid. Commands are pushed straight into the service's media session callback,
 * and the service starts that the app requested are collected and delivered by hand. A watch agent
 * trades JSON messages, and a cast session listener receives hand-built session objects. The
 * playerService field is shared: the first connect builds it, session() needs it, and
 * deliverStarts only records actions while it is still null.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import androidx.media.MediaBrowserServiceCompat;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.sollevel.sdk.NavigationAppTest;

import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.cast.Chromecast;
import fr.synonia.nrj.gear.SGearService;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.testing.ShadowCastContext;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.StartDriver;
import sun.misc.Unsafe;

/** The app as other programs and devices start it: a car's media browser, a watch, a cast device. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class ConnectedHostsTest {

    /**
     * The car host's package and uid; connect maps that uid to the package, so the service sees
     * the caller as this host.
     */
    private static final String CAR = "com.google.android.projection.gearhead";
    private static final int CAR_UID = 10_501;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first connect in a test; the watch test never connects, so its deliverStarts
     * calls only collect actions.
     */
    private ServiceController<NRJPlayerService> playerService;

    /** The system's part: the player service created and bound for a client of this package and uid. */
    private MediaBrowserCompat connect(String clientPackage, int uid, int[] connected) {
        // Only the first connect builds the service and registers its binder, so later clients in
        // the same test share one service and its session state.
        if (playerService == null) {
            playerService = Robolectric.buildService(NRJPlayerService.class).create();
            // The binder answered for the browser-service interface is what any bindService to
            // this component receives.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NRJPlayerService.class),
                    playerService.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        }
        // The uid-to-package mapping and the calling uid together give the service this client's
        // identity when it decides whether to accept the connection.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, clientPackage);
        ShadowBinder.setCallingUid(uid);
        // MediaBrowserCompat takes the package name from this context, so overriding it makes the
        // request come from clientPackage.
        Context client = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return clientPackage;
            }
        };
        // connected[0] becomes 1 on success and -1 on refusal, and stays 0 if neither callback
        // ran.
        MediaBrowserCompat browser = new MediaBrowserCompat(client, new ComponentName(app, NRJPlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = 1;
                    }

                    @Override
                    public void onConnectionFailed() {
                        connected[0] = -1;
                    }
                }, null);
        browser.connect();
        // Connecting is asynchronous; idling the main looper runs the binding and its callback
        // before connect returns, so callers can read connected[0] at once.
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
        // The subscription is idled so onChildrenLoaded runs, then dropped so that a later call
        // for the same id loads afresh; the list stays empty if the callback never ran or got no
        // items.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaBrowserCompat.MediaItem> children) {
                loaded.addAll(children);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        browser.unsubscribe(parentId);
        return loaded;
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) ids.add(item.getMediaId());
        return ids;
    }

    /** The system's part: a controller's command handed to the player service's media session (Robolectric's MediaController carries none). */
    private MediaSession.Callback session() {
        // Reads the service's private mediaSession, then follows the private mCallback field
        // twice, from the framework session to its handler and from there to the registered
        // MediaSession.Callback; renaming any of these fields breaks this.
        MediaSessionCompat session = ReflectionHelpers.getField(playerService.get(), "mediaSession");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
    }

    /** The system's part: each start of the player service the app asked for, delivered to it; returns their actions. */
    private List<String> deliverStarts() {
        // The first idle lets posted startService calls reach the shadow queue; the loop drains
        // the whole queue, delivering only starts aimed at NRJPlayerService and dropping all
        // others.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && NRJPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                // With no service built, the action is still recorded but nothing is delivered;
                // the second idle then runs whatever the delivered commands posted.
                if (playerService != null) playerService.withIntent(intent).startCommand(0, 1);
                actions.add(intent.getAction());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }

    @Test
    public void aCarBrowsesTheTreePlaysAnItemAndSearchesByVoice() throws Exception {
        StandInServer.start(StandInServer.PORT);
        int[] connected = {0};
        MediaBrowserCompat car = connect(CAR, CAR_UID, connected);
        assertEquals(1, connected[0]);

        List<String> root = ids(children(car, car.getRoot()));
        assertEquals(List.of("__FAVORITES__", "__WALL__", "__PODCAST__", "__MOODS__", "__SUGGESTIONS__"), root);
        assertTrue(ids(children(car, "__FAVORITES__")).contains("400"));
        List<String> wall = ids(children(car, "__WALL__"));
        // The wall's last entry is a fixed node whose own node holds four items.
        assertEquals("__WALL__/1010101", wall.get(wall.size() - 1));
        assertEquals(4, children(car, "__WALL__/1010101").size());
        // The first genre's first radio is 400, and its second radio is played further down.
        List<String> genre = ids(children(car, wall.get(0)));
        assertEquals("400", genre.get(0));
        assertFalse(children(car, "__MOODS__").isEmpty());
        assertFalse(children(car, "__NEW_RADIOS__").isEmpty());
        assertFalse(children(car, "__SUGGESTIONS__").isEmpty());
        // This node is missing from the root list and loads empty.
        assertTrue(children(car, "__MIXTAPE__").isEmpty());
        List<String> podcasts = ids(children(car, "__PODCAST__"));
        assertTrue(podcasts.contains("__PODCAST__/10"));
        List<MediaBrowserCompat.MediaItem> episodes = children(car, "__PODCAST__/10");
        assertEquals("1001", episodes.get(0).getMediaId());
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/media/img/podcasts/10.png", String.valueOf(episodes.get(0).getDescription().getIconUri()));
        assertTrue(episodes.get(0).isPlayable());

        // playing an episode of the browsed podcast, then a radio of a genre, as the car's screen does
        session().onPlayFromMediaId("1001", null);
        assertTrue(deliverStarts().contains(NRJPlayerService.ACTION_PLAY));
        assertEquals(1001, ((PodcastEpisode) NRJPlayer.getInstance().getCurrentMedia()).getId());

        // The genre is browsed again just before one of its radios is played, the same
        // browse-then-play order the car follows.
        children(car, wall.get(0));
        session().onPlayFromMediaId(genre.get(1), null);
        deliverStarts();
        assertEquals(Integer.parseInt(genre.get(1)), ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());

        // "play rock" said to the car
        session().onPlayFromSearch("rock", null);
        // The query "rock" resolves to radio 403 in the served catalogue.
        assertTrue(deliverStarts().contains(NRJPlayerService.ACTION_PLAY));
        assertEquals(403, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
    }

    @Test
    public void theValidatorLetsInTheCarAndTheNavigationAppOnlyAndHiddenPodcastsGiveAnEmptyNode() throws Exception {
        StandInServer.start(StandInServer.PORT);
        // the navigation app installed: the player service fetches its groups when created
        NavigationAppTest.installNavigationApp(app);
        int[] connected = {0};
        MediaBrowserCompat navigation = connect("com.sollevel", 10_502, connected);
        // Once the navigation client has connected, StartDriver.run(1500) runs before connected[0]
        // is read.
        StartDriver.run(1500);
        assertEquals(1, connected[0]);
        // Both root nodes carry a numeric suffix, and their children are named parent id, slash,
        // radio id; playing "__RADIOS_WAZE__0/402" yields radio 402, so only the part after the
        // slash counts.
        assertEquals(List.of("__RADIOS_WAZE__0", "__PODCAST__1"), ids(children(navigation, navigation.getRoot())));
        assertEquals(List.of("__RADIOS_WAZE__0/400", "__RADIOS_WAZE__0/401", "__RADIOS_WAZE__0/402"),
                ids(children(navigation, "__RADIOS_WAZE__0")));
        session().onPlayFromMediaId("__RADIOS_WAZE__0/402", null);
        deliverStarts();
        assertEquals(402, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
        // Disconnected so that the next clients are checked on their own.
        navigation.disconnect();

        // an app the validator doesn't know is refused
        int[] other = {0};
        connect("com.example.player", 10_777, other);
        assertEquals(-1, other[0]);

        // podcasts kept for signed-in users: asking for the podcasts node gives none
        MediaBrowserCompat car = connect(CAR, CAR_UID, connected);
        assertTrue(ids(children(car, car.getRoot())).contains("__PODCAST__"));
        // The podcast node is still listed at the root; once podcasts are restricted, only its
        // contents come back empty.
        BaseApplication.getInfos().setPodcastRestricted(true);
        assertTrue(children(car, "__PODCAST__").isEmpty());
    }

    private static JSONObject fromWatch(SAPeerAgent watch, String action, String param1) throws Exception {
        // Each receive(5000) returns one message, or null when none arrives, which ends the
        // search. Every message that does not match is consumed and lost, so later searches cannot
        // see it.
        for (byte[] message = watch.receive(5000); message != null; message = watch.receive(5000)) {
            JSONObject json = new JSONObject(new String(message));
            // Replies carry lower-case action names, such as "getwebradios" for the "getWebRadios"
            // request; action must match exactly, while param1 is compared ignoring case.
            if (action.equals(json.getString("action")) && param1.equalsIgnoreCase(json.optString("param1"))) return json;
        }
        throw new AssertionError("the watch got no " + action + " " + param1);
    }

    @Test
    public void aWatchGetsTheRadiosPlaysOneStopsItAndSetsTheVolume() throws Exception {
        StartDriver.startToHome(false);
        // Radio 401 becomes a favourite before the agent starts, so it is among the radios sent to
        // the watch.
        SharedUtils.getInstance(app).addFavorite(BaseApplication.getRadioById(401));
        // the accessory framework starts the agent, and the watch connects
        SGearService agent = Robolectric.buildService(SGearService.class).create().get();
        SAPeerAgent watch = new SAPeerAgent();
        watch.connect(agent);

        // Every request goes out with the channel argument 12.
        watch.send(12, "{\"action\":\"getWebRadios\"}".getBytes());
        // param2 holds a JSON document as a string, so it is parsed a second time.
        JSONObject radios = new JSONObject(fromWatch(watch, "getwebradios", "success").getString("param2"));
        assertEquals(400, radios.getInt("currentRadioId"));
        assertTrue(radios.getJSONArray("webRadios").toString().contains("\"radioId\":401"));

        watch.send(12, "{\"action\":\"playRadio\",\"param1\":\"401\"}".getBytes());
        fromWatch(watch, "playradio", "success");
        // No service was built in this test, so deliverStarts only reports that a play was
        // requested, while NRJPlayer's current media already shows radio 401.
        assertTrue(deliverStarts().contains(NRJPlayerService.ACTION_PLAY));
        assertEquals(401, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
        watch.send(12, "{\"action\":\"stopRadio\",\"param1\":\"401\"}".getBytes());
        fromWatch(watch, "stopradio", "success");
        assertTrue(deliverStarts().contains(NRJPlayerService.ACTION_PAUSE));

        // a favourite changed on the phone is pushed to the watch
        SharedUtils.getInstance(app).toggleFavorite(BaseApplication.getPremium());
        // Changing a favourite on the phone pushes an unrequested "update" message whose
        // currentRadioId is 401.
        JSONObject update = new JSONObject(fromWatch(watch, "update", "webradios").getString("param2"));
        assertEquals(401, update.getInt("currentRadioId"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 5, so getVolume must answer "5", and volumeUp must answer "6" and
        // really raise the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        watch.send(12, "{\"action\":\"getVolume\"}".getBytes());
        assertEquals("5", fromWatch(watch, "getvolume", "success").getString("param2"));
        watch.send(12, "{\"action\":\"volumeUp\"}".getBytes());
        assertEquals("6", fromWatch(watch, "volumeup", "success").getString("param2"));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a request the app doesn't know is answered as a bad one
        watch.send(12, "{\"action\":\"rewind\"}".getBytes());
        // An unknown action comes back with action "unknown", param1 "failure" and param2 "bad
        // request".
        assertEquals("bad request", fromWatch(watch, "unknown", "failure").getString("param2"));
        watch.disconnect();
    }

    /** The host's part for a cast device joined: its session, connected, and the media client on it. */
    static class JoinedSession extends CastSession {
        MediaClient client;
        List<String> messages;

        /**
         * Exists only to satisfy the superclass; the test never calls it.
         */
        JoinedSession() {
            super(null, null, null, null, null, null);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            return client;
        }

        /**
         * Listeners and receive callbacks are dropped, so the app gets no device events through
         * this session.
         */
        @Override
        public void addCastListener(Cast.Listener listener) {
        }

        @Override
        public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        }

        /**
         * Records each message text in order and reports success at once, so tests read what was
         * sent from messages.
         */
        @Override
        public PendingResult<Status> sendMessage(String namespace, String message) {
            messages.add(message);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** An object of a class whose constructor needs the cast module's internals, made without it. */
    private static <T> T unconstructed(Class<T> type) throws Exception {
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        return type.cast(((Unsafe) unsafe.get(null)).allocateInstance(type));
    }

    /**
     * Has only the overridden methods backed by its own state, the constructor never runs, and the
     * object is made through unconstructed.
     */
    static class MediaClient extends RemoteMediaClient {
        MediaInfo loaded;

        MediaClient() {
            super(null);
        }

        @Override
        public String getNamespace() {
            return "urn:x-cast:com.google.cast.media";
        }

        @Override
        public void registerCallback(RemoteMediaClient.Callback callback) {
        }

        @Override
        public void unregisterCallback(RemoteMediaClient.Callback callback) {
        }

        @Override
        public PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
            // The last MediaInfo given to load is kept for assertions, and an already-completed
            // success result with no custom data and no error is returned.
            loaded = info;
            return PendingResults.immediatePendingResult(new RemoteMediaClient.MediaChannelResult() {
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }

                public JSONObject getCustomData() {
                    return null;
                }

                public MediaError getMediaError() {
                    return null;
                }
            });
        }
    }

    @Test
    public void theCastButtonFollowsTheSessionsAndAStartedSessionLoadsTheStream() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.chromecastMediaRouteButton).getVisibility());
        assertFalse(Chromecast.getInstance().isConnected());
        // the home screen listens for a cast device's sessions
        @SuppressWarnings("unchecked")
        SessionManagerListener<CastSession> sessions = (SessionManagerListener<CastSession>) ShadowCastContext.ShadowSessionManager.LISTENERS.iterator().next();

        // while a device is being joined the play button waits, then works again
        StartDriver.startServices(app);
        sessions.onSessionStarting(null);
        home.findViewById(R.id.playButton).performClick();
        // While a session is starting, the play click requests no service start at all.
        assertNull(shadowOf(app).peekNextStartedService());
        sessions.onSessionStartFailed(null, CastStatusCodes.FAILED);
        home.findViewById(R.id.playButton).performClick();
        // Once the start has failed, the same click reaches the service again, this time as
        // ACTION_PAUSE.
        assertEquals(NRJPlayerService.ACTION_PAUSE, shadowOf(app).peekNextStartedService().getAction());
        StartDriver.startServices(app);

        // a started session: the radio's stream is loaded on it, its song sent to the receiver
        JoinedSession session = unconstructed(JoinedSession.class);
        session.client = unconstructed(MediaClient.class);
        session.messages = new ArrayList<>();
        sessions.onSessionStarted(session, "session-1");
        assertTrue(Chromecast.getInstance().isConnected());
        MediaInfo loaded = session.client.loaded;
        // The stream loaded on the device is the URL of the item playing on the phone, and its
        // title metadata is the radio's claim.
        assertEquals(NRJPlayer.getInstance().getCurrentPlayingItem().getUrl(), loaded.getContentId());
        String claim = ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getClaim();
        assertEquals(claim, loaded.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The first message sent to the receiver is JSON with a non-empty title.
        assertFalse(new JSONObject(session.messages.get(0)).getString("title").isEmpty());

        // the session ends: back to the phone's player
        StartDriver.startServices(app);
        sessions.onSessionEnded(session, 0);
        // Cancels Chromecast's metadataTimer so it stops running once the session has ended.
        Chromecast.getInstance().metadataTimer.cancel();
        assertFalse(Chromecast.getInstance().isConnected());
        // Ending the session requests ACTION_PLAY, handing playback back to the phone.
        assertEquals(NRJPlayerService.ACTION_PLAY, shadowOf(app).peekNextStartedService().getAction());
    }
}
