/*
 * Implements the player contract on ExoPlayer for network audio streams that carry ICY metadata.
 * The constructor builds an OkHttp client, an ExoPlayer instance and a partial wake lock; prepare
 * then wires an ICY-aware data source for the current source URI, start holds the wake lock while
 * playing, and release frees both. ExoPlayer state changes are translated into the prepared,
 * completion and error listeners inherited from AbstractMediaPlayer. setDataSource throws the old
 * ExoPlayer away and builds a new one, so prepare must be called again afterwards.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataItem;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.NetworkUtils;
import fr.synonia.nrj.utils.UserAgentUtils;

import java.io.FileDescriptor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public class ExoMediaPlayer extends AbstractMediaPlayer implements Player.EventListener {

    private Context context;
    private SimpleExoPlayer player;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private PlaybackEventListener playerListener;
    private PowerManager.WakeLock wakeLock = null;
    public String source;
    private OkHttpClient httpClient;

    ExoMediaPlayer(Context context, String source) {
        super();
        this.context = context;
        this.source = source;
        // A stalled connection or stream read fails after 8 seconds without data.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .build();
        createPlayer();
        createWakeLock(context);
    }

    /**
     * Builds a fresh ExoPlayer with adaptive track selection and a PlayerLoadControl, registering
     * this object for state and error events and playerListener with the same track selector the
     * player uses.
     */
    private void createPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector sourceTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        playerListener = new PlaybackEventListener(sourceTrackSelector);
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), sourceTrackSelector, new PlayerLoadControl());
        player.addListener(this);
        player.addListener(playerListener);
    }

    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    private void createWakeLock(Context context) {
        // If a lock already exists, its held state carries over to the replacement so the CPU
        // stays awake across the swap.
        boolean wasWakeLockHeld = false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wasWakeLockHeld = true;
                wakeLock.release();
            }
            wakeLock = null;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A partial lock keeps the CPU running while the screen is off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ExoPlayer");
            // Without reference counting, one release frees the lock however many times it was
            // acquired.
            wakeLock.setReferenceCounted(false);
            if (wasWakeLockHeld) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Acquires or releases only when the held state actually changes, and does nothing when no
     * PowerManager was available.
     */
    @SuppressLint("WakelockTimeout")
    private void setWakeLockHeld(boolean held) {
        if (wakeLock != null) {
            if (held && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!held && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // Falls back to 0 when no player exists; ExoPlayer's long milliseconds are narrowed to
        // int.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isPlaying() {
        // Buffering counts as playing, so a rebuffer of a live stream still reads as playback; a
        // paused player stays READY, so it plays only while playWhenReady is set.
        return player != null && player.getPlayWhenReady() && (player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_READY);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every ExoPlayer failure is reported as -110 while the device is online and -111 when
        // offline, which lets a listener tell a dropped connection from other failures; the
        // exception itself is not passed on.
        if (NetworkUtils.isConnected())
            errorListener.onError(ExoMediaPlayer.this, -110, 1);
        else
            errorListener.onError(ExoMediaPlayer.this, -111, 1);
    }

    /**
     * ExoPlayer calls this whenever playWhenReady or the state changes, so onPrepared fires again
     * on every return to READY, such as after a rebuffer or a pause, not only after the first
     * prepare.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED && completionListener != null) {
            completionListener.onCompletion(ExoMediaPlayer.this);
        }

        if (playbackState == Player.STATE_READY && preparedListener != null) {
            preparedListener.onPrepared(ExoMediaPlayer.this);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Pauses the playback.
     */
    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void prepare() throws IllegalStateException {
        // Each ICY metadata update sends the stream title to OblenoSDK, and, only when the current
        // media is a WebRadios, also to MetadatasWorker and the app's current song.
        IcyHttpDataSourceFactory icyHttpDataSourceFactory = new IcyHttpDataSourceFactory.Builder(httpClient)
                .setUserAgent(UserAgentUtils.getUserAgent())
                .setIcyHeadersListener(icyHeaders -> {
                })
                .setIcyMetadataChangeListener(icyMetadata -> {
                    MetadataItem metadataItem = new MetadataItem("StreamTitle", icyMetadata.getStreamTitle());
                    OblenoSDK.onMetadata(metadataItem);
                    if (NRJPlayer.getInstance().getCurrentMedia() instanceof WebRadios) {
                        MetadatasWorker.updateMetaData(icyMetadata.getStreamTitle());
                        BaseApplication.setCurrentSg(icyMetadata.getStreamTitle());
                    }
                })
                .build();
        // Wraps the ICY factory so http and https go through OkHttp while other URI schemes such
        // as local files still load.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, null,
                icyHttpDataSourceFactory);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        // Builds a progressive extractor-based source from the source string, with the default
        // extractors detecting the container format.
        ExtractorMediaSource hlsMediaSource = new ExtractorMediaSource.Factory(factory)
                .setExtractorsFactory(defaultExtractorsFactory)
                .createMediaSource(Uri.parse(source));
        player.addListener(playerListener);
        player.prepare(hlsMediaSource);
    }

    @Override
    public void release() {
        // The wake lock is dropped first so it is freed even when no player exists.
        setWakeLockHeld(false);
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void reset() {
        // Releases without recreating, leaving player unusable until createPlayer runs, as
        // setDataSource does right after.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void seekTo(int pos) {
        // Seeking also resumes playback, even if the player was paused.
        player.seekTo(pos);
        player.setPlayWhenReady(true);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {

    }

    @Override
    public void setDataSource(String path) {
        // Order matters: the old player is released before a new one is built, and the new path
        // only takes effect at the next prepare.
        reset();
        source = path;
        createPlayer();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(AbstractMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(AbstractMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has a single volume, so only the left value is used.
        player.setVolume(leftVolume);
    }

    @Override
    public void start() {
        // The wake lock is taken before playback is requested so the CPU stays awake from the
        // first buffering.
        setWakeLockHeld(true);
        player.setPlayWhenReady(true);
    }
}
