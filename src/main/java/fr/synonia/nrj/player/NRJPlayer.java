/*
 * Central playback controller, held as one instance that is created eagerly. It turns a radio,
 * podcast episode, mixtape or jingle into MediaMetadataCompat and sends it to NRJPlayerService by
 * intent, or to the Chromecast singleton when that is connected. Results come back as events on
 * the application bus: state, progress, completion, fallback and playlist changes. These update
 * shared fields such as currentMedia, currentSlot, playingState and the open analytics tag, which
 * then drive metadata refreshes or stream fallbacks. setContext must run before anything that
 * starts the service, because context stays null until then. WazeAudioSdk callbacks are relayed to
 * the bus, and a sleep timer stops playback.
 */
package fr.synonia.nrj.player;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataItem;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.event.WifiSignalStrengthChanged;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.sollevel.sdk.WazeAudioSdk;
import com.sollevel.sdk.WazeAudioSdkSettings;
import com.sollevel.sdk.WazeSdkCallback;
import com.sollevel.sdk.WazeSdkConstants;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.cast.Chromecast;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.PlayingItem;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WazeGroup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.OblenoEvent;
import fr.synonia.nrj.models.events.CountDownTimerTickEvent;
import fr.synonia.nrj.models.events.DEBUGEvent;
import fr.synonia.nrj.models.events.IcyMetadataFoundEvent;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.PlayerFallBackEvent;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.ShortcutRadio;
import fr.synonia.nrj.models.events.SkipToNextEvent;
import fr.synonia.nrj.models.events.SkipToPreviousEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.models.events.waze.InstructionDistanceUpdated;
import fr.synonia.nrj.models.events.waze.InstructionUpdated;
import fr.synonia.nrj.models.events.waze.NavigationStatusChanged;
import fr.synonia.nrj.models.events.waze.RoundaboutExitUpdated;
import fr.synonia.nrj.models.events.waze.StreetNameChanged;
import fr.synonia.nrj.models.events.waze.TraficSideUpdated;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.utils.SettingsUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.ShortcutUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that drives playback through NRJPlayerService or Chromecast.
 */
@SuppressLint("InlinedApi")
public class NRJPlayer implements WazeSdkCallback, WazeAudioSdk.NavigationListener {

    /**
     * Static, so at most one sleep timer exists; startCountDownTimer cancels the old one before
     * creating another, and onFinish resets this to null so isCountDownRunning turns false.
     */
    private static CountDownStopTimer countDownTimer;

    /**
     * Created when the class loads, so the constructor's registration on the application bus
     * happens the first time NRJPlayer is touched, not when getInstance is called.
     */
    private static NRJPlayer instance = new NRJPlayer();
    private Bus bus;
    private ConnectivityStatus connectivityStatus = ConnectivityStatus.UNKNOWN;
    /**
     * Holds a PlaybackStateCompat state code; it starts at 0 (STATE_NONE), which isLoading reports
     * as loading until the first PlayingEvent arrives.
     */
    private int playingState;
    /**
     * Stream chosen for the current radio; it is reassigned as a side effect of every radio
     * metadata build and of fallBack, and cleared to null when new media starts.
     */
    private PlayingItem playingItem;
    /**
     * Index into the radio's next AAC URL list, or null for none; next() cycles it, and play()
     * resets it whenever the media changes.
     */
    private Integer currentSlot = null;
    private Context context = null;
    /**
     * Last song identifier pushed to the service, used so that repeated playlist events for the
     * same song do not trigger another refresh.
     */
    private String lastSg;
    /**
     * previousMedia and playStartMedia feed the analytics tags only: playStartMedia is the media
     * whose AUDIO_PLAY tag is currently open.
     */
    private Media currentMedia, previousMedia, playStartMedia;
    private int currentPosition;
    /**
     * Number of fallbacks tried on the current radio; SettingsUtils picks a different stream for
     * each value, and play() resets it to 0.
     */
    private int retryCount = 0;
    private int duration = 0;
    public MetadataItem obleNoMetadata;
    /**
     * Last mixtape song announced to the service, so a metadata refresh is sent only when the
     * title at the current position changes.
     */
    private MixtapeSong lastMixtapeSong;
    private WazeAudioSdk wazeAudioSdk;
    private NetworkEvents networkEvents;
    /**
     * Open rich media analytics tag; null means no AUDIO_PLAY has been sent since the last pause,
     * stop or media change, so the next progress event while playing opens a new one.
     */
    private Tag richMediaTag;
    /**
     * Remembered for the radio branch of play(Media, boolean, ArrayList), where true records the
     * radio as last listened from a suggestion.
     */
    private boolean autoPlay = false;
    /**
     * Radio list that skipping walks through; null means the whole catalogue from BaseApplication
     * is used, and it is reset on every play call unless a non-empty list is passed in.
     */
    private ArrayList<WebRadios> radioList;

    /**
     * Private so that getInstance is the only access; the listener list and set must exist before
     * setContext and the bus callbacks use them.
     */
    private NRJPlayer() {
        Handler mHandler = new Handler();
        radioList = null;
        progressListeners = new ArrayList<>();
        registeredObjects = new HashSet<>();
        //Registers on the application-wide event bus
        BaseApplication.Companion.getEventBus().register(this);
    }

    /**
     * Receives the playback position as reported by PlayingProgressEvent, which this class treats
     * as milliseconds (it divides by 1000 to find mixtape songs); it is reset to 0 on completion.
     */
    public interface OnProgressListener {
        void onProgressChanged(int position);
    }

    private ArrayList<OnProgressListener> progressListeners;

    /**
     * Records which of the private bus and NetworkEvents were registered in setContext, so
     * stopAndFinish unregisters only what is actually registered.
     */
    private HashSet<Object> registeredObjects;

    private void sendDislike(final WebRadios radio, final Metadata metadata) {
        MTSAPI mtsapi = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));

        try {
            String genre = URLEncoder.encode(metadata.getSg(), "utf-8");
            String artists = URLEncoder.encode(metadata.getArtistName(), "utf-8");
            String title = URLEncoder.encode(metadata.getTitle(), "utf-8");
            if (context.getResources().getInteger(R.integer.ws_version_number) >= 2) {
                context.getResources().getInteger(R.integer.ws_version_number);
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure, the snack bar's retry action calls dislike(), which looks up
            // the current song again rather than reusing these values.
            BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, view -> dislike()));
        }
    }

    /**
     * Shares the current song and radio on the user's Facebook feed, but only when publish
     * permission was granted; otherwise it returns before building anything.
     */
    private void postToFacebook(WebRadios radio, Metadata metadata) {
        if (!BaseApplication.publishActionGranted()) return;
        try {
            Bundle args = new Bundle();
            // Fills the facebook_object_hit format string with country, brand, the encoded and
            // lowercased artist, title and radio name, the radio id, and the encoded cover, which
            // is not lowercased.
            String fbUrlObject = (getContext().getResources().getString((R.string.facebook_object_hit), BaseApplication.Companion.getContext().getResources().getString(R.string.country), BaseApplication.Companion.getContext().getResources().getInteger(R.integer.brand), URLEncoder.encode(metadata.getArtistName(), "UTF-8").toLowerCase(), URLEncoder.encode(metadata.getTitle(), "UTF-8").toLowerCase(), radio.getRadioId(), URLEncoder.encode(radio.getName(), "UTF-8").toLowerCase(), URLEncoder.encode(metadata.getCoverImage(), "UTF-8")));
            args.putString("object", fbUrlObject);
            JSONObject ob = new JSONObject();
            try {
                ob.put("link", fbUrlObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The post goes to me/feed with the URL as its link; the callback only reads the
            // response error, so a failed post has no visible effect.
            GraphRequest request = GraphRequest.newPostRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/feed",
                    ob,
                    (GraphResponse response) -> response.getError()
            );
            // Runs asynchronously; if any URLEncoder call fails, control jumps to the empty catch
            // below and nothing is posted.
            request.executeAsync();
        } catch (UnsupportedEncodingException e) {

        }
    }
    private void sendLike(WebRadios radio, Metadata metadata) {
        MTSAPI mtsapi = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));
        try {
            String genre = URLEncoder.encode(metadata.getSg(), "utf-8");
            String artists = URLEncoder.encode(metadata.getArtistName(), "utf-8");
            String title = URLEncoder.encode(metadata.getTitle(), "utf-8");
            if (context.getResources().getInteger(R.integer.ws_version_number) >= 2) {
                context.getResources().getInteger(R.integer.ws_version_number);
            }
        } catch (UnsupportedEncodingException e) {
            // Same retry path as the dislike variant, but the snack bar's action re-runs like(),
            // which also posts to Facebook again.
            BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, view -> like()));
        }
    }
    public static NRJPlayer getInstance() {
        return instance;
    }

    /**
     * The source is the raw resource's numeric id written as text rather than a URL, tagged with
     * the jingle media type so the service can tell it apart.
     */
    private MediaMetadataCompat buildJingleMetadata(String rawJingleUrl) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_JINGLE");
        builder.putString("__SOURCE__", rawJingleUrl);
        return builder.build();
    }

    /**
     * Builds metadata for the song playing at the current position; for example, a currentPosition
     * of 95500 ms looks up the song at second 95.
     */
    private MediaMetadataCompat buildMixtapeMetadata(Mixtape mixtape) {

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_MIXTAPE");

        builder.putString("__SOURCE__", mixtape.getLocalUrl());
        builder.putString("__LOGO__", "logo_podcast.png");
        // The media id is the mixtape's hashCode, so the same mixtape object yields the same id on
        // every refresh.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mixtape.hashCode()));
        MixtapeSong song = mixtape.getCurrentSong(currentPosition / 1000);
        // With no song at that second, only the type, source and logo are set, and no duration is
        // set.
        if(song!=null) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) mixtape.getDuration() * 1000L);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getArtist());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getCover());
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        }
        return builder.build();
    }
    /**
     * The duration is stored in seconds on the episode and converted here: 1800 s becomes 1800000
     * ms.
     */
    private MediaMetadataCompat buildPodcastMetadata(PodcastEpisode episode, String source) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_PODCAST");
        builder.putString("__SOURCE__", source);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, episode.getThumbnail());
        builder.putString("__LOGO__", episode.getThumbnail());
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.getDuration() * 1000L);
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(episode.getId()));
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, episode.getPodcast().getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, episode.getThumbnail());
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        // Side effect: posts an empty playlist, so listeners showing a radio playlist are cleared
        // when a podcast starts.
        BaseApplication.Companion.getEventBus().post(new PlaylistChangedEvent(new Playlist()));
        return builder.build();
    }

    /**
     * Station-level metadata without song details, used for the Chromecast branch of playRadio; it
     * also reassigns playingItem for the current slot and retry count.
     */
    private MediaMetadataCompat buildRadioMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO",
                "CUSTOM_MEDIA_TYPE_WEBRADIO");
        //uri for player

        this.playingItem = SettingsUtils.getUrlForRadio(((WebRadios) currentMedia),currentSlot,retryCount);
        if (playingItem != null) {
            builder.putString("__SOURCE__", playingItem.getUrl());
            builder.putString("__MIME__", playingItem.getMimeType());
        }

        // isHD reads the playingItem assigned just above, so the HD logo is used only when that
        // stream is HD and the radio's HD logo is non-empty; otherwise the normal logo is used.
        String logoUrl = BaseApplication.Companion.getRadioPicsurl(getInstance().isHD() && ((WebRadios) currentMedia).getLogoHD() != null && ((WebRadios) currentMedia).getLogoHD().length() > 0 ? ((WebRadios) currentMedia).getLogoHD() : ((WebRadios) currentMedia).getLogo());
        builder.putString("__LOGO__", logoUrl);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, logoUrl);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, ((WebRadios) currentMedia).getName());
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "subtitle");
        // A premium radio with a geo variant is identified by its geo id and geo claim; every
        // other radio uses its own id and claim.
        if (((WebRadios) currentMedia).isPremium() && ((WebRadios) currentMedia).hasGeoRadio()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) currentMedia).getGeoId()));
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, ((WebRadios) currentMedia).getGeoClaim());

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, ((WebRadios) currentMedia).getGeoClaim());
        } else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) currentMedia).getRadioId()));
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, ((WebRadios) currentMedia).getClaim());

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, ((WebRadios) currentMedia).getClaim());
        }
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, ((WebRadios) currentMedia).getName());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logoUrl);

        return builder.build();
    }

    /**
     * Metadata for local playback with the current song; when metadata is null, only the source,
     * logo, media id and station name are set.
     */
    private MediaMetadataCompat buildLiveMetadata(Metadata metadata) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_WEBRADIO");

        // Reassigns playingItem, so every metadata refresh also re-resolves the stream for the
        // current slot and retry count.
        this.playingItem = SettingsUtils.getUrlForRadio(((WebRadios) currentMedia),currentSlot,retryCount);
        if (playingItem != null) {
            builder.putString("__SOURCE__", playingItem.getUrl());
            builder.putString("__MIME__", playingItem.getMimeType());
        }

        String logoUrl =BaseApplication.Companion.getRadioPicsurl(getInstance().isHD() && ((WebRadios) currentMedia).getLogoHD() != null && ((WebRadios) currentMedia).getLogoHD().length() > 0 ? ((WebRadios) currentMedia).getLogoHD() : ((WebRadios) currentMedia).getLogo());
        builder.putString("__LOGO__", logoUrl);
        // The id test here is isPremium with hasGeoRadio, while onPlaylistChangedEvent tests
        // getGeoId() != -1; the two must agree for refreshes to match this id.
        if (((WebRadios) currentMedia).isPremium() && ((WebRadios) currentMedia).hasGeoRadio()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) currentMedia).getGeoId()));
        } else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) currentMedia).getRadioId()));
        }
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, ((WebRadios) currentMedia).getName());
        if (metadata != null) {
            String cover = BaseApplication.getSongPicsUrl(metadata.getCoverImage());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.getArtistName());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, cover);
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, cover);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, ((WebRadios) currentMedia).getName());
            // The subtitle is "title-artist", or the title alone when the artist is empty: "Song"
            // and "Band" give "Song-Band".
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, (metadata.getTitle() + (TextUtils.isEmpty(metadata.getArtistName()) ? "" : "-" + metadata.getArtistName())));
        }
        return builder.build();
    }

    /**
     * Called on PlayerFallBackEvent: it moves to the next stream for the same radio by raising
     * retryCount; it does nothing for non-radio media or when SettingsUtils has no stream for the
     * new count.
     */
    private void fallBack() {
        if (!(currentMedia instanceof WebRadios)) {
            return;
        }
        retryCount++;
        this.playingItem = SettingsUtils.getUrlForRadio(((WebRadios) currentMedia),currentSlot,retryCount);
        if (playingItem == null) return;
        BaseApplication.Companion.getEventBus().post(new DEBUGEvent(playingItem));
        releasePlayer();
        // The metadata subscription is renewed before the playlist is read, so the first cached
        // entry, if any, becomes the displayed song.
        MetadatasWorker.subscribe(context, ((WebRadios) currentMedia).getRadioId(), getCurrentSlot(), true);
        Playlist p = MetadatasWorker.getPlaylistForRadioId(((WebRadios) currentMedia).getRadioId(), currentSlot);
        Metadata m = null;
        if (p != null && p.getMetadatas().size() > 0) {
            m = p.getMetadatas().get(0);
        }
        MediaMetadataCompat pe = buildLiveMetadata(m);
        // Always goes through the service, even when a Chromecast is connected.
        startPlayerService("action_play", pe);
        BaseApplication.Companion.getEventBus().post(new PlaylistChangedEvent(MetadatasWorker.getPlaylistForRadioId(((WebRadios) currentMedia).getRadioId(), currentSlot)));

    }

    private BusWrapper wrapBus(final Bus bus) {
        return new BusWrapper() {
            @Override
            public void post(Object o) {
                bus.post(o);
            }

            @Override
            public void register(Object o) {
                bus.register(o);
            }

            @Override
            public void unregister(Object o) {
                bus.unregister(o);
            }
        };
    }


    /**
     * Mixtapes always play locally: a connected Chromecast session is shut down first rather than
     * used.
     */
    private void playMixtape(Mixtape mixtape) {
        OblenoSDK.onPlay(mixtape.getUrl());
        MediaMetadataCompat pe = buildMixtapeMetadata(mixtape);
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().shutdownApplication();
        }
        startPlayerService("action_play", pe);

    }
    /**
     * Podcasts go to the Chromecast when one is connected, and otherwise to the local service.
     */
    private void playPodcast(PodcastEpisode podcast) {
        // The ad SDK and the metadata source get the URL with the statistics; the episode keeps the
        // server's, by which its read mark is found again.
        String url = SettingsUtils.addStatToPodcastUrl(podcast.getUrl());
        OblenoSDK.onPlay(url);
        MediaMetadataCompat pe = buildPodcastMetadata(podcast, url);
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().play(pe);
        } else {
            startPlayerService("action_play", pe);
        }
    }
    /**
     * The stream is resolved from currentMedia rather than the webRadios argument, so callers set
     * currentMedia before calling this.
     */
    private void playRadio(WebRadios webRadios,Integer slot) {
        this.playingItem = SettingsUtils.getUrlForRadio(((WebRadios) currentMedia),slot,retryCount);

        // Subscribes to song metadata before the stream check, so the subscription exists even
        // when no stream is found and nothing plays.
        MetadatasWorker.subscribe(context, ((WebRadios) currentMedia).getRadioId(), getCurrentSlot(),true);
        if(playingItem==null) return;
        OblenoSDK.onPlay(playingItem.getUrl());
        SharedUtils.getInstance(context).saveLastWebRadio(webRadios.getName());
        ShortcutUtils.generateShortcut(BaseApplication.Companion.getContext());
        ShortcutUtils.reportPlayUsed(context);
        BaseApplication.Companion.getEventBus().post(new ShortcutRadio(webRadios.getName()));
        // The first cached playlist entry, if any, gives the song shown immediately; later songs
        // arrive through onPlaylistChangedEvent.
        Playlist p = MetadatasWorker.getPlaylistForRadioId(webRadios.getRadioId(),slot);
        Metadata m = null;
        if (p != null && p.getMetadatas().size() > 0) {
            m = p.getMetadatas().get(0);
        }
        MediaMetadataCompat pe = buildLiveMetadata(m);
        // When casting, station metadata is sent instead of song metadata; the cast receiver gets
        // song updates through updateMetadata.
        if (Chromecast.getInstance().isConnected()) {
            MediaMetadataCompat mediaMetadataCompat = buildRadioMetadata();
            Chromecast.getInstance().play(mediaMetadataCompat);
        } else {
            startPlayerService("action_play", pe);
        }
    }

    /**
     * Every local command goes through a startService intent carrying an action string; any
     * exception from startService, for example when the app may not start services, is swallowed
     * and the command is lost.
     */
    private void startPlayerService(String action, MediaMetadataCompat pe) {
        Intent mediaServiceIntent = new Intent(context, NRJPlayerService.class);
        mediaServiceIntent.setAction(action);
        mediaServiceIntent.putExtra("PLAY_MEDIA_METADATA", pe);
        try {
            context.startService(mediaServiceIntent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener is called at most once per progress
     * event.
     */
    public void addOnProgressListener(OnProgressListener onProgressListener) {
        if (!this.progressListeners.contains(onProgressListener))
            this.progressListeners.add(onProgressListener);
    }

    public void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(int reason) {

    }

    /*
 Waze
 */

    public void connectToWazeIfNeeded() {

        // Runs only when the user opted in and the installed Waze version is supported; the groups
        // must be fetched first because the SDK is initialised only in the success callback.
        if (BaseApplication.Companion.isWantToConnectToWaze() && WazeAudioSdk.isWazeVersionSupported(context)) {

            //Fetch the Waze groups before connecting to the Waze SDK

            MTSAPI mtsApi = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.nrj_base_update_url));


            DefaultProxyApiKt.responseAPiWithCallback(mtsApi.getWazeGroups(UpdateUtils.getVersionType()), new CustomRetrofitCallBack<ArrayList<WazeGroup>>() {
                @Override
                public void onResponse(@Nullable ArrayList<WazeGroup> response) {
                    if (response != null) {
                        BaseApplication.setWazeGroupe(response);
                        // Re-initialises the SDK only when there is none or the existing one is
                        // disconnected, so a live connection is kept.
                        if ((wazeAudioSdk == null || (wazeAudioSdk != null && !wazeAudioSdk.isConnected()))) {
                            wazeAudioSdk = WazeAudioSdk.init(context, new WazeAudioSdkSettings.Builder()
                                            .setOpenMeIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                            .setThemeColor(context.getColor(R.color.primary))
                                            .build(), NRJPlayer.this
                            );
                            wazeAudioSdk.setNavigationListener(NRJPlayer.this);
                        }
                    }
                }

                @Override
                public void onFail(@NotNull Object error, @NotNull String errorBody) {
                    // The checks compare the exact runtime class, so a subclass of Throwable is
                    // not logged here; the retry snack bar is posted in every failure case.
                    if(error.getClass() == Throwable.class) {
                        Log.d("NRJPlayer","Failure " + ((Throwable) error).getMessage());

                    }
                    if(error.getClass() == Response.class){
                        Log.d("NRJPlayer","Failure " + ((Response) error).message());
                    }

                    BaseApplication.Companion.getEventBus().post(new SnackBarEvent(R.string.error_waze_content, R.string.action_retry, view -> connectToWazeIfNeeded()));

                }
            });
        }
    }

    /**
     * Only applies to radios; nothing happens when the playlist has no current song.
     */
    public void dislike() {
        if (!(currentMedia instanceof WebRadios)) {
            return;
        }



        WebRadios webRadios = (WebRadios) currentMedia;
        // Looks up the playlist with the raw currentSlot, while the metadata subscription uses the
        // derived getCurrentSlot value.
        Metadata currentMetadata = MetadatasWorker.getPlaylistForRadioId(webRadios.getRadioId(),currentSlot).getCurrentMetadata();
        if (currentMetadata == null) return;
        Tag.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(context.getString(R.string.NRJClickActionDislike));

        sendDislike(webRadios, currentMetadata);
    }

    /**
     * Keeps the ad metadata only when the event asks for an ad to be shown; other events leave the
     * previous value in place.
     */
    @Subscribe
    public void displayOblenoAd(OblenoEvent oblenoEvent) {
        if (oblenoEvent.isDisplayAd())
            obleNoMetadata = oblenoEvent.metadataItem;
    }

    public Context getContext() {
        return context;
    }


    public Media getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Returns the current song for a radio, and null for podcasts, mixtapes or no media.
     */
    public Metadata getCurrentMetaData() {
        if (currentMedia instanceof WebRadios) {
            WebRadios radio = (WebRadios) currentMedia;
            return MetadatasWorker.getPlaylistForRadioId(radio.getRadioId(),currentSlot).getCurrentMetadata();
        }
        return null;
    }

    public PlayingItem getCurrentPlayingItem() {
        return playingItem;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Converts the slot index into the value used for metadata: with 3 next URLs, slot 0 gives 3
     * and slot 2 gives 1; it returns null when the radio has no next list or no slot is chosen.
     */
    public Integer getCurrentSlot() {
        if ((currentMedia instanceof WebRadios) && ((WebRadios) currentMedia).hasNext() && ((WebRadios) currentMedia).getNextAACURLs() != null && currentSlot != null) {
            return ((((WebRadios) currentMedia).getNextAACURLs().size() - currentSlot));
        } else {
            return null;
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayingState() {
        return playingState;
    }

    public WazeAudioSdk getWazeAudioSdk() {
        return wazeAudioSdk;
    }

    public boolean isCountDownRunning() {
        return countDownTimer != null;
    }
    public boolean isGeo() {
        return this.playingItem != null && this.playingItem.isGeo();
    }
    public boolean isHD() {
        return this.playingItem != null && this.playingItem.isHD();
    }

    /**
     * True for every state except playing, paused and stopped, for example buffering, connecting,
     * error or the initial none.
     */
    public boolean isLoading() {
        return (getPlayingState() != PlaybackStateCompat.STATE_PLAYING && getPlayingState() != PlaybackStateCompat.STATE_PAUSED && getPlayingState() != PlaybackStateCompat.STATE_STOPPED);
    }

    public boolean isPlaying() {
        return getPlayingState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public void like() {

        if (!(currentMedia instanceof WebRadios)) {
            return;
        }

        WebRadios webRadios = (WebRadios) currentMedia;
        Metadata currentMetadata = MetadatasWorker.getPlaylistForRadioId(webRadios.getRadioId(),currentSlot).getCurrentMetadata();
        if (currentMetadata == null) return;
        Tag.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(context.getString(R.string.NRJClickActionLike));

        sendLike(webRadios, currentMetadata);
        postToFacebook(webRadios, currentMetadata);
    }
    /**
     * Media are compared by this text: the radio name, the mixtape title or the episode URL, and
     * "" for any other type or null.
     */
    String mediaName(Media mMediaId) {
        if (mMediaId instanceof WebRadios) {
            return ((WebRadios) mMediaId).getName();
        } else if (mMediaId instanceof Mixtape) {
            return ((Mixtape) mMediaId).getTitle();
        } else if (mMediaId instanceof PodcastEpisode) {
            return ((PodcastEpisode) mMediaId).getUrl();
        }
        return "";
    }
    /**
     * Cycles the radio through its next streams: with 3 URLs the slot goes null, 0, 1, 2 and back
     * to null.
     */
    public void next() {
        if (currentMedia instanceof WebRadios && ((WebRadios) currentMedia).hasNext()) {
            WebRadios webRadios = ((WebRadios) currentMedia);
            // Unsubscribes with the slot value from before the change, so the old stream's
            // metadata subscription is the one removed.
            MetadatasWorker.unsubscribe(((WebRadios) currentMedia).getRadioId(),getCurrentSlot());
            if (currentSlot == null) {
                currentSlot = 0;
            } else if (currentSlot == webRadios.getNextAACURLs().size() - 1) {
                //check le dernier element
                currentSlot = null;
            } else {
                currentSlot = currentSlot + 1;
            }
            // Does not reset retryCount, so a fallback already used on this radio still counts for
            // the new slot.
            playRadio(webRadios,currentSlot);
            BaseApplication.Companion.getEventBus().post(new MediaChangeEvent());
        }
    }

    @Subscribe
    public void onConnectivityChanged(ConnectivityChanged ev) {
        // Only a network that comes back resumes playback; a switch between two networks leaves a
        // pause alone.
        if ((ev.getConnectivityStatus() == ConnectivityStatus.MOBILE_CONNECTED || ev.getConnectivityStatus() == ConnectivityStatus.WIFI_CONNECTED) && connectivityStatus == ConnectivityStatus.OFFLINE && getCurrentMedia() != null && (getPlayingState() == PlaybackStateCompat.STATE_PAUSED || getPlayingState() == PlaybackStateCompat.STATE_STOPPED || getPlayingState() == PlaybackStateCompat.STATE_ERROR)) {
            play();
        }
        // Stored after the check so the next event is compared with this one; the initial UNKNOWN
        // status means the first event after start never resumes playback.
        connectivityStatus = ev.getConnectivityStatus();
    }

    /**
     * Each ICY metadata event queues a separate one-time MetadatasWorker run.
     */
    @Subscribe
    public void onIcyMetadataFoundEvent(IcyMetadataFoundEvent ev) {
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(MetadatasWorker.class).build();
        WorkManager.getInstance(context).enqueue(request);

    }



    /**
     * Navigation callbacks from WazeAudioSdk run here and are reposted as app events so screens
     * can subscribe to them.
     */
    @Override
    public void onInstructionDistanceUpdated(@NotNull String distance, int distanceMeters) {
        BaseApplication.Companion.getEventBus().post(new InstructionDistanceUpdated(distance, distanceMeters));
    }

    @Override
    public void onInstructionUpdated(@NotNull WazeSdkConstants.WazeInstructions instructions) {

        BaseApplication.Companion.getEventBus().post(new InstructionUpdated(instructions));

    }

    @Override
    public void onNavigationStatusChanged(boolean navigating) {
        BaseApplication.Companion.getEventBus().post(new NavigationStatusChanged(navigating));
    }

    @Subscribe
    public void onPlayerFallBackEvent(PlayerFallBackEvent ev) {
        fallBack();
    }

    /**
     * When a podcast or mixtape ends, listeners are told the position is 0 before stopping; radios
     * never complete here.
     */
    @Subscribe
    public void onPlayingCompletionEvent(PlayingCompletionEvent ev) {
        if (currentMedia instanceof PodcastEpisode) {
            currentPosition = 0;
            if (progressListeners != null && progressListeners.size() > 0) {
                for (OnProgressListener progressListener : progressListeners) {
                    if (progressListener != null) progressListener.onProgressChanged(currentPosition);
                }
            }
            stop();
            // Marks the episode as read after stopping, using the episode object that is still
            // currentMedia.
            SharedUtils.getInstance(context).addReadedPodcast((PodcastEpisode) currentMedia);
        }
        if (currentMedia instanceof Mixtape) {
            currentPosition = 0;
            if (progressListeners != null && progressListeners.size() > 0) {
                for (OnProgressListener progressListener : progressListeners) {
                    if (progressListener != null) progressListener.onProgressChanged(currentPosition);
                }
            }
            stop();
        }
    }

    /**
     * Records the state reported by the service and closes the analytics tag on pause or stop;
     * every state change is also posted as a simple playing or not-playing flag.
     */
    @Subscribe
    public void onPlayingEvent(PlayingEvent ev) {
        playingState = ev.getState();
        if (playingState == PlaybackStateCompat.STATE_PAUSED) {
            // For radios, mixtapes and podcasts this reduces to the tag being open; clearing it
            // afterwards makes the next progress while playing send a fresh AUDIO_PLAY.
            if (getCurrentMedia() != null && (richMediaTag != null && ((previousMedia == null && mediaName(currentMedia).equals(mediaName(playStartMedia))) || currentMedia instanceof WebRadios || currentMedia instanceof Mixtape || currentMedia instanceof PodcastEpisode))) {
                richMediaTag = Tag.create().sendRichMedia(getCurrentMedia(), "AUDIO_PAUSE", getDuration() / 1000);
                richMediaTag = null;
            }
        }
        if (playingState == PlaybackStateCompat.STATE_STOPPED) {
            if (getCurrentMedia() != null && richMediaTag != null) {
                richMediaTag.stopRichMedia();
                richMediaTag = null;
            }
        }
        BaseApplication.Companion.getEventBus().post(new PlayingStateChangeEvent(isPlaying()));
    }

    /**
     * Progress is ignored unless the state is playing, so a late progress event after a pause
     * opens no tag.
     */
    @Subscribe
    public void onPlayingProgressEvent(PlayingProgressEvent ev) {
        if (playingState == PlaybackStateCompat.STATE_PLAYING) {

            if (richMediaTag == null) {
                playStartMedia = currentMedia;
                // The play tag is opened on the first progress event, because that is when the
                // duration is known.
                richMediaTag = Tag.create().sendRichMedia(currentMedia, "AUDIO_PLAY", ev.getDuration() / 1000);

            }
            duration = ev.getDuration();
            currentPosition = ev.getPosition();
            if (progressListeners != null && progressListeners.size() > 0) {
                for (OnProgressListener progressListener : progressListeners) {
                    if (progressListener != null) {
                        progressListener.onProgressChanged(currentPosition);
                        // The song check runs inside the listener loop, so mixtape song refreshes
                        // happen only while at least one non-null listener is registered;
                        // lastMixtapeSong stops repeats when there are several listeners.
                        if (currentMedia instanceof Mixtape) {
                            int seconds = currentPosition / 1000;
                            MixtapeSong currentSong = ((Mixtape) currentMedia).getCurrentSong(seconds);
                            if (currentSong != null && (lastMixtapeSong == null || (lastMixtapeSong != null && !lastMixtapeSong.getTitle().equals(currentSong.getTitle())))) {
                                lastMixtapeSong = currentSong;
                                MediaMetadataCompat pe = buildMixtapeMetadata((Mixtape) currentMedia);
                                startPlayerService("action_refresh", pe);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Matches the playlist to the playing radio by geo id for premium radios with one, and by
     * radio id otherwise; playlists for other radios are ignored.
     */
    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent ev) {
        if (currentMedia instanceof WebRadios) {
            int id = (((WebRadios) currentMedia).isPremium() && ((WebRadios) currentMedia).getGeoId() != -1) ? ((WebRadios) currentMedia).getGeoId() : ((WebRadios) currentMedia).getRadioId();
            Playlist pl = ev.getPlaylist();
            if (pl != null && pl.getId() == id) {
                Metadata metadata = ev.getPlaylist().getCurrentMetadata();
                MediaMetadataCompat pe = buildLiveMetadata(metadata);
                // A Chromecast receives every matching update, while the local service is
                // refreshed only when the song identifier differs from the last one sent.
                if (Chromecast.getInstance().isConnected()) {
                    Chromecast.getInstance().updateMetadata(pe);
                } else {
                    if (metadata != null && metadata.getSg() != null && !metadata.getSg().equals(lastSg)) {
                        lastSg = metadata.getSg();
                        startPlayerService("action_refresh", pe);
                    }
                }
            }
        }
    }

    @Override
    public void onRoundaboutExitUpdated(int exit) {

        BaseApplication.Companion.getEventBus().post(new RoundaboutExitUpdated(exit));

    }

    @Subscribe
    public void onSkipToNextEvent(SkipToNextEvent ev) {
        skipToNext();
    }

    @Subscribe
    public void onSkipToPreviousEvent(SkipToPreviousEvent ev) {
        skipToPrevious();
    }

    @Override
    public void onStreetNameChanged(@NotNull String streetName) {

        BaseApplication.Companion.getEventBus().post(new StreetNameChanged(streetName));
    }

    @Override
    public void onTrafficSideUpdated(boolean rightSideTraffic) {

        BaseApplication.Companion.getEventBus().post(new TraficSideUpdated(rightSideTraffic));

    }

    @Subscribe
    public void onWifiSignalStrengthChanged(WifiSignalStrengthChanged ev) {

    }

    /**
     * The ad SDK is told about the stop and an OblenoEvent(false) is posted on both the cast and
     * the local path.
     */
    public void pause() {
        OblenoSDK.onStop();
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().pause();
        } else {
            Intent mediaServiceIntent = new Intent(context, NRJPlayerService.class);
            if (currentMedia instanceof WebRadios) {
                mediaServiceIntent.setAction("action_pause");
            } else {
                mediaServiceIntent.setAction("action_pause");
            }
            try {
                context.startService(mediaServiceIntent);
            } catch (Exception ignore) {
            }
        }
        BaseApplication.Companion.getEventBus().post(new OblenoEvent(false));
    }

    /**
     * Starts the given media with autoPlay off; a non-empty radio list becomes the list that
     * skipping walks.
     */
    public void play(Media media, ArrayList<WebRadios> radioes) {
        play(media, false, radioes);
    }
    /**
     * If something was playing, it is paused, the jingle is started, and then play() is called
     * straight away, which restarts the current media.
     */
    public void playJingle() {
        boolean shouldResumeMainStreamAfterJingle = false;
        if (currentMedia != null && playingState == PlaybackStateCompat.STATE_PLAYING) {
            pause();
            shouldResumeMainStreamAfterJingle = true;
        }
        // R.raw.jingle_push_a is passed as its numeric resource id turned into text.
        MediaMetadataCompat pe = buildJingleMetadata(String.valueOf(R.raw.jingle_push_a));
        startPlayerService("action_play", pe);
        if (shouldResumeMainStreamAfterJingle) play();
    }
    public void removeProgressListener(OnProgressListener onProgressListener) {

            this.progressListeners.remove(onProgressListener);
    }

    public void seekTo(int position) {
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().seekTo(position);
        } else {
            Intent mediaServiceIntent = new Intent(context, NRJPlayerService.class);
            mediaServiceIntent.setAction("action_seekto");
            mediaServiceIntent.putExtra("action_seekto_position", position);
            try {
                context.startService(mediaServiceIntent);
            } catch (Exception ignore) {
            }
        }
    }
    /**
     * Must be called before playback: it stores the context and registers this object on a new
     * private bus fed by NetworkEvents, which delivers ConnectivityChanged and
     * WifiSignalStrengthChanged events.
     */
    public void setContext(Context context) {
        this.context = context;
        this.bus = new Bus();
        networkEvents = new NetworkEvents(this.context, wrapBus(this.bus));
        this.bus.register(this);
        registeredObjects.add(this.bus);
        networkEvents.register();
        registeredObjects.add(networkEvents);
    }

    /**
     * Keeps the replaced media as previousMedia, but starts nothing; play() or play(boolean) must
     * follow for playback to begin.
     */
    public void setCurrentMedia(Media currentMedia) {
        if (this.currentMedia != null) {
            previousMedia = this.currentMedia;
        }
        this.currentMedia = currentMedia;
    }

    public void setPlayingState(int state) {
        this.playingState = state;
    }

    /**
     * Radios advance through radioList, or through the catalogue when it is null, wrapping from
     * the last to the first; a radio whose name is not found plays nothing, but the click is still
     * tagged.
     */
    public void skipToNext() {
        if (currentMedia instanceof WebRadios) {
            ArrayList<WebRadios> radios = (radioList == null) ? BaseApplication.getAllWebRadios() : radioList;
            if (radios != null) {
                for (int i = 0; i < radios.size(); i++) {
                    WebRadios radio = radios.get(i);
                    if (radio.getName() != null && ((WebRadios) currentMedia).getName() != null && radio.getName().equalsIgnoreCase(((WebRadios) currentMedia).getName())) {
                        i++;
                        if (i > radios.size() - 1) {
                            i = 0;
                        }
                        play(radios.get(i), radios);
                        break;
                    }
                }
            }
        } else if (currentMedia instanceof PodcastEpisode) {
            ArrayList<PodcastEpisode> episodes = ((PodcastEpisode) currentMedia).getPodcast().getEpisodes();
            if (episodes != null && episodes.size() > 0) {
                // Episodes step toward index 0 and wrap to the end: in 5 episodes, index 0 goes to
                // 4; an episode that is not found gives -1 - 1 = -2, which also wraps to the last.
                int index = (episodes.indexOf(currentMedia)) - 1;
                if (index < 0) {
                    index = episodes.size() - 1;
                }
                PodcastEpisode podcastEpisode = episodes.get(index);
                podcastEpisode.setPodcast(((PodcastEpisode) currentMedia).getPodcast());
                play(podcastEpisode);
            }
        } else if (currentMedia instanceof Mixtape) {
            ArrayList<Mixtape> mixtapes = SharedUtils.getInstance(context).getMixtapes();
            if (mixtapes != null && mixtapes.size() > 0) {
                int index = 0;
                // Mixtapes are matched by local URL and the last match wins; when none matches,
                // index stays 0, so the second mixtape (or the only one) plays.
                for (int i = 0; i < (mixtapes.size()); i++) {
                    if (mixtapes.get(i).getLocalUrl().equals(((Mixtape) currentMedia).getLocalUrl())) {
                        index = i;
                    }
                }
                index++;
                if (index > mixtapes.size() - 1) {
                    index = 0;
                }
                play(mixtapes.get(index));
            }
        }

        Tag.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(context.getString(R.string.NRJClickActionNext));
    }

    /**
     * The mirror of skipToNext: radios step back with wrap to the last, episodes step toward the
     * end of the list, and mixtapes step back.
     */
    public void skipToPrevious() {
        if (currentMedia instanceof WebRadios) {
            int index = 0;
            ArrayList<WebRadios> radios = (radioList == null) ? BaseApplication.getAllWebRadios() : radioList;
            for (int i = 0; i < radios.size(); i++) {
                WebRadios radio = radios.get(i);
                if (radio.getName().equalsIgnoreCase(((WebRadios) currentMedia).getName())) {
                    index = i - 1;
                    if (index < 0) {
                        index = radios.size() - 1;
                    }
                    play(radios.get(index), radios);
                    break;
                }
            }
        } else if (currentMedia instanceof PodcastEpisode) {
            ArrayList<PodcastEpisode> episodes = ((PodcastEpisode) currentMedia).getPodcast().getEpisodes();
            if (episodes != null && episodes.size() > 0) {
                // An episode that is not found gives -1 + 1 = 0, so the first episode plays.
                int index = (episodes.indexOf(currentMedia)) + 1;
                if (index > episodes.size() - 1) {
                    index = 0;
                }
                PodcastEpisode podcastEpisode = episodes.get(index);
                podcastEpisode.setPodcast(((PodcastEpisode) currentMedia).getPodcast());
                play(podcastEpisode);
            }
        } else if (currentMedia instanceof Mixtape) {

            ArrayList<Mixtape> mixtapes = SharedUtils.getInstance(context).getMixtapes();
            if (mixtapes != null && mixtapes.size() > 0) {
                int index = 0;
                for (int i = 0; i < (mixtapes.size()); i++) {
                    if (mixtapes.get(i).getLocalUrl().equals(((Mixtape) currentMedia).getLocalUrl())) {
                        index = i;
                    }
                }
                // When no mixtape matches, index 0 becomes -1 and wraps to the last mixtape.
                index = index - 1;
                if (index < 0) {
                    index = mixtapes.size() - 1;
                }
                play(mixtapes.get(index));
            }
        }

        Tag.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(context.getString(R.string.NRJClickActionPrevious));
    }

    /**
     * The timer ticks every 10 ms, and each tick posts the total and the remaining milliseconds on
     * the application bus.
     */
    public void startCountDownTimer(long countTime) {
        cancelCountDownTimer();
        countDownTimer = new CountDownStopTimer(countTime, 10);
        countDownTimer.start();
    }

    public void stop() {
        OblenoSDK.onStop();
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().stop();
        } else {
            Intent mediaServiceIntent = new Intent(context, NRJPlayerService.class);
            mediaServiceIntent.setAction("action_stop");
            try {
                context.startService(mediaServiceIntent);
            } catch (Exception ignore) {
            }
        }
        BaseApplication.Companion.getEventBus().post(new OblenoEvent(false));
    }

    /**
     * Tears down what setContext registered and kills the service, or stops the cast session and
     * shuts down its application; after this, connectivity events no longer reach this object.
     */
    public void stopAndFinish() {
        if (networkEvents != null && registeredObjects.contains(networkEvents)) {
            networkEvents.unregister();
            registeredObjects.remove(networkEvents);
        }
        if (bus != null && registeredObjects.contains(bus)) {
            bus.unregister(this);
            registeredObjects.remove(bus);
        }
        if (Chromecast.getInstance().isConnected()) {
            Chromecast.getInstance().stop();
            Chromecast.getInstance().shutdownApplication();
        } else {
            Intent mediaServiceIntent = new Intent(context, NRJPlayerService.class);
            mediaServiceIntent.setAction("action_kill");
            try {
                context.startService(mediaServiceIntent);
            } catch (Exception ignore) {
            }
        }
        BaseApplication.Companion.getEventBus().post(new OblenoEvent(false));
    }

    public void play(Media media) {
        play(media, null);
    }
    /**
     * Resumes currentMedia with autoPlay off and no radio list, so radioList falls back to null
     * and skipping uses the full catalogue.
     */
    public void play() {
        play(false);
    }

    public void play(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (currentMedia != null) play(autoPlay, null);
    }

    public void play(boolean autoPlay, ArrayList<WebRadios> radioes) {
        this.autoPlay = autoPlay;
        if (currentMedia != null) play(currentMedia, autoPlay, radioes);
    }


    /**
     * Main entry for starting media: it closes the previous media's tracking, resets per-media
     * state, and then dispatches by type to playRadio, playPodcast or playMixtape.
     */
    public void play(Media media, boolean autoPlay, ArrayList<WebRadios> radioes) {

        this.autoPlay = autoPlay;

        previousMedia = currentMedia;

        // Removes the metadata subscription of the previous radio when switching to different
        // media; replaying the same radio keeps it.
        if (previousMedia != null && (previousMedia instanceof WebRadios) && !previousMedia.equals(media)) {
            MetadatasWorker.unsubscribe(((WebRadios) currentMedia).getRadioId(),getCurrentSlot());
        }

        if (previousMedia != null) {
            // An AUDIO_STOP tag is sent only when the media name changes, so replaying the same
            // radio does not close its tracking.
            if (!mediaName(media).equals(mediaName(previousMedia))) {
                if (richMediaTag != null) {
                    richMediaTag = null;
                }
                Tag.create().sendRichMedia(previousMedia, "AUDIO_STOP", getDuration() / 1000);
            }
        } else {
            if (currentMedia == null || (currentMedia != null && !mediaName(media).equals(mediaName(media)))) {
                if (currentMedia != null) {
                    if (richMediaTag != null) {
                        richMediaTag = null;
                    }
                    Tag.create().sendRichMedia(getCurrentMedia(), "AUDIO_STOP", getDuration() / 1000);
                }
            }
        }
        // A change of media clears the slot; replaying the same media keeps it, so the same next
        // stream is played again.
        if (currentMedia == null || (currentMedia != null && !currentMedia.equals(media))) {
            currentSlot = null;
        }
        currentMedia = media;
        // Per-media state is reset so that a fallback starts from the first stream and the first
        // mixtape song is announced again.
        duration = 0;
        retryCount = 0;
        playingItem = null;
        lastMixtapeSong = null;
        BaseApplication.Companion.getEventBus().post(new MediaChangeEvent());
        releasePlayer();
        radioList = null;
        if (currentMedia instanceof WebRadios) {
            // Only a non-empty list replaces the catalogue for skipping; null or an empty list
            // leaves radioList null.
            if (radioes != null && radioes.size() > 0) {
                radioList = radioes;
            }
            if (this.autoPlay)
                BaseApplication.setLastListenedFromSuggestionRadio((WebRadios) currentMedia);
            playStartMedia = media;
            // Radios open their play tag here with a duration of 0, since it was just reset,
            // rather than waiting for the first progress event.
            richMediaTag = Tag.create().sendRichMedia(media, "AUDIO_PLAY", getDuration() / 1000);
            if (((WebRadios) currentMedia).getColor() != -1) {
                BaseApplication.setcurrentColor(((WebRadios) currentMedia).getColor());
            } else {
                BaseApplication.setcurrentColor(BaseApplication.getDefaultColor());
            }

            // A radio with next streams starts on slot 0 when no slot is kept, so getCurrentSlot
            // then returns the full size of the list.
            if(currentSlot==null&&((WebRadios) currentMedia).hasNext()){
                currentSlot = 0;
            }

            SharedUtils.getInstance(context).setLastListenedRadio(((WebRadios) currentMedia).getRadioId());
            playRadio(((WebRadios) currentMedia),currentSlot);
        } else if (media instanceof PodcastEpisode) {
            BaseApplication.setcurrentColor(ContextCompat.getColor(context, R.color.podcast_player_color));
            playPodcast((PodcastEpisode) media);
        } else if (media instanceof Mixtape) {
            Mixtape mixtape = ((Mixtape) media);
            // The player color follows the mixtape's radio when that radio is known, and uses the
            // podcast color otherwise.
            WebRadios radio = BaseApplication.getRadioById(mixtape.getRadioId());
            if (radio != null) {
                BaseApplication.setcurrentColor(radio.getColor());
            } else {
                BaseApplication.setcurrentColor(ContextCompat.getColor(context, R.color.podcast_player_color));
            }
            playMixtape(mixtape);
        }
    }
    protected void releasePlayer() {

    }
    /**
     * Sleep timer: it reports the remaining time on the bus and stops playback at zero.
     */
    private class CountDownStopTimer extends CountDownTimer {

        private long totalMillis;

        public CountDownStopTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override

        public void onFinish() {

            // A final tick with 0 remaining is posted before stopping, so listeners see the
            // countdown reach zero.
            BaseApplication.Companion.getEventBus().post(new CountDownTimerTickEvent(totalMillis, 0L));
            getInstance().stop();
            countDownTimer = null;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            BaseApplication.Companion.getEventBus().post(new CountDownTimerTickEvent(totalMillis, millisUntilFinished));
        }
    }

}
