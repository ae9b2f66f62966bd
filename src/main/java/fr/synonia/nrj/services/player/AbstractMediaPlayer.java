/*
 * Defines the player contract that ExoMediaPlayer implements: data source setup, prepare, start,
 * pause, seek, volume and release, plus four callback interfaces for errors, readiness, completion
 * and seek completion. The listener fields are public and each setter stores its listener there,
 * so an implementation calls the stored listener directly when its engine reports an event.
 */
package fr.synonia.nrj.services.player;

import java.io.FileDescriptor;
import java.io.IOException;

abstract class AbstractMediaPlayer {

    /**
     * Null until set; ExoMediaPlayer's onPlayerError calls it directly, so it must be set before
     * the player can fail.
     */
    public OnErrorListener errorListener;
    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnSeekCompleteListener seekCompleteListener;

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void prepare() throws IllegalStateException;

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int pos);

    public abstract void setDataSource(FileDescriptor fd, long offset, long length) throws IOException;

    public abstract void setDataSource(String path) throws IOException;

    public abstract void setOnCompletionListener(AbstractMediaPlayer.OnCompletionListener listener);

    public abstract void setOnErrorListener(AbstractMediaPlayer.OnErrorListener listener);

    public abstract void setOnPreparedListener(AbstractMediaPlayer.OnPreparedListener listener);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void start();

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    public interface OnErrorListener {

        /**
         * what carries an error code; ExoMediaPlayer sends -110 when the network is connected and
         * -111 when it is not, always with extra 1, and ignores the returned value.
         */
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {

        void onPrepared(AbstractMediaPlayer mp);
    }

    public interface OnCompletionListener {

        void onCompletion(AbstractMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {

        void onSeekComplete(AbstractMediaPlayer mp);
    }
}
