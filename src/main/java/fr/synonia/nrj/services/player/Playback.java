/*
 * Contract for a playback engine: start, pause, stop, position queries, seeking, and preparing a
 * track from MediaMetadataCompat, with events reported through a registered Callback.
 */
package fr.synonia.nrj.services.player;

import android.support.v4.media.MediaMetadataCompat;

interface Playback {

    void start();

    void stop(boolean notifyListeners);

    void pause();

    void setState(int state);

    int getState();

    boolean isConnected();

    boolean isPlaying();

    int getCurrentStreamPosition();

    int getDuration();

    void setCallback(Callback callback);

    void prepare(MediaMetadataCompat mediaMetadata);

    void seekTo(int position);

    /**
     * Set through setCallback; reports completion, state changes, progress, errors and metadata
     * updates.
     */
    interface Callback {

        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onProgress(int position);

        void onError(String error);

        void onMetadataChanged(MediaMetadataCompat mediaMetadata);
    }
}
