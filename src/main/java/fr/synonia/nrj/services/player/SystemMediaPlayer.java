/*
 * Adapts android.media.MediaPlayer to AbstractMediaPlayer. The player is created with a partial
 * wake lock on the music stream, and its four callbacks are forwarded to the listeners stored on
 * the base class, with this wrapper as the source. Most calls catch IllegalStateException and then
 * do nothing or return 0 or false. prepare() is asynchronous, so readiness arrives through
 * onPrepared.
 */
package fr.synonia.nrj.services.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import fr.synonia.nrj.utils.UserAgentUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SystemMediaPlayer extends AbstractMediaPlayer implements
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener
{
    private Context context;
    private MediaPlayer mediaPlayer;

    public SystemMediaPlayer(Context context) {

        this.context = context;

        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off. It needs
        // the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when no player exists or when MediaPlayer rejects the call in its current
        // state.
        if (mediaPlayer == null)
            return 0;

        try {
            return mediaPlayer.getCurrentPosition();
        }
        catch (IllegalStateException e) { }
        return 0;
    }

    @Override
    public int getDuration() {
        try {
            return mediaPlayer.getDuration();
        }
        catch (IllegalStateException e) { }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        }
        catch (IllegalStateException e) {
        }

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (completionListener != null)
            completionListener.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (errorListener != null)
            return errorListener.onError(this, what, extra);
        // With no listener this returns false, which MediaPlayer treats as unhandled before
        // calling onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (preparedListener != null)
            preparedListener.onPrepared(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (seekCompleteListener != null)
            seekCompleteListener.onSeekComplete(this);
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        }
        catch (IllegalStateException e) { }
    }

    @Override
    public void prepare() throws IllegalStateException {
        // Returns at once; onPrepared fires later. IllegalStateException is not caught here, so
        // callers see it.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        // After this, the wrapped player cannot be used. Calls without a catch, such as prepare(),
        // would throw.
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        if (mediaPlayer != null)
            try {
                // Returns the player to the idle state, where a new data source can be set.
                mediaPlayer.reset();
            }
            catch (IllegalStateException e) { }
    }

    @Override
    public void seekTo(int i) {
        try {
            mediaPlayer.seekTo(i);
        }
        catch (IllegalStateException e) { }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        mediaPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setVolume(float fromVolume, float toVolume) {
        try {
            mediaPlayer.setVolume(fromVolume, toVolume);
        }
        catch (IllegalStateException e) { }
    }

    @Override
    public void start() {
        try {
            mediaPlayer.start();
        }
        catch (IllegalStateException e) { }
    }

    @Override
    public void setDataSource(String dataSource) throws IOException {
        Map<String, String> headers = new HashMap<>();
        // Every string source, including the loopback proxy address, is opened with this
        // User-Agent header.
        headers.put("User-Agent", UserAgentUtils.getUserAgent());
        mediaPlayer.setDataSource(context, Uri.parse(dataSource), headers);
    }

}
