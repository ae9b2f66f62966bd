// Stand-in for ExoPlayer 2.9 (core): the player, handing the playing on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.BaseMediaSource;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import okhttp3.Call;

/**
 * prepare gives the source's Uri to a new MediaPlayer (prepareAsync): BUFFERING, then READY when it
 * is prepared (and BUFFERING again while it rebuffers), ENDED at its completion; an error releases
 * it and is reported, then IDLE. The MediaPlayer plays while playWhenReady is set and the state is
 * READY or BUFFERING. A source opened through the ICY extension also gets its metadata read until
 * the next prepare or release.
 */
public class SimpleExoPlayer implements ExoPlayer, Player.AudioComponent {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private Call icyReading;
    private android.media.AudioAttributes audioAttributes;
    private AudioFocusRequest audioFocus;
    private float volume = 1;
    private boolean playWhenReady;
    private boolean prepared;
    private int state = STATE_IDLE;
    private long pendingSeekMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(BaseMediaSource mediaSource) {
        close();
        MediaPlayer player = mediaPlayer = new MediaPlayer();
        if (audioAttributes != null) player.setAudioAttributes(audioAttributes);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeekMs > 0) mp.seekTo((int) pendingSeekMs);
            if (playWhenReady) mp.start();
            setState(STATE_READY);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        setState(STATE_BUFFERING);
        try {
            icyReading = mediaSource.open(context, player);
            player.prepareAsync();
        } catch (IOException e) {
            // as ExoPlayer's loading thread does, the error comes after prepare has returned
            main.post(() -> fail(new ExoPlaybackException(e.toString())));
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        playWhenReady = play;
        if (play && audioFocus != null) audioManager().requestAudioFocus(audioFocus);
        if (prepared && state != STATE_ENDED) {
            if (play) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        int playbackState = state;
        emit(listener -> listener.onPlayerStateChanged(play, playbackState));
    }

    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        int duration = prepared ? mediaPlayer.getDuration() : 0;
        return duration > 0 ? duration : C.TIME_UNSET;
    }

    /** Before the MediaPlayer is prepared, the position is taken when it is. */
    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            if (playWhenReady) mediaPlayer.start();
            setState(STATE_READY);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public Player.AudioComponent getAudioComponent() {
        return this;
    }

    /** Taken at the next prepare. */
    @Override
    public void setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) {
        audioAttributes = attributes.platform;
        audioFocus = !handleAudioFocus ? null : new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(change -> {
                    if (change == AudioManager.AUDIOFOCUS_LOSS) setPlayWhenReady(false);
                }, main)
                .build();
    }

    /** The state becomes IDLE without a report; the player can be prepared again. */
    @Override
    public void release() {
        close();
        state = STATE_IDLE;
        if (audioFocus != null) audioManager().abandonAudioFocusRequest(audioFocus);
    }

    private void close() {
        if (icyReading != null) icyReading.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
        icyReading = null;
        mediaPlayer = null;
        prepared = false;
        pendingSeekMs = 0;
    }

    private void fail(ExoPlaybackException error) {
        close();
        emit(listener -> listener.onPlayerError(error));
        setState(STATE_IDLE);
    }

    private void setState(int playbackState) {
        if (playbackState == state) return;
        state = playbackState;
        boolean play = playWhenReady;
        emit(listener -> listener.onPlayerStateChanged(play, playbackState));
    }

    private void emit(Consumer<Player.EventListener> event) {
        Runnable call = () -> {
            for (Player.EventListener listener : listeners) event.accept(listener);
        };
        if (Looper.myLooper() == main.getLooper()) call.run();
        else main.post(call);
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
