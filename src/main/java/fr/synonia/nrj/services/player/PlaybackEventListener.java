/*
 * An ExoPlayer listener whose callbacks only write RSLog lines under the Playback tag. It changes
 * no player state.
 */
package fr.synonia.nrj.services.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import fr.synonia.nrj.utils.RSLog;

/**
 * Logs the stream player's state changes and errors.
 */
class PlaybackEventListener implements Player.EventListener {

    private static final String TAG = "Playback";

    PlaybackEventListener(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is one of ExoPlayer's Player.STATE_ ints (1 idle, 2 buffering, 3 ready, 4
        // ended), logged as the raw number.
        RSLog.d(TAG, "playWhenReady " + playWhenReady + ", state " + playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is only logged through its toString, not rethrown.
        RSLog.e(TAG, "error " + error);
    }
}
