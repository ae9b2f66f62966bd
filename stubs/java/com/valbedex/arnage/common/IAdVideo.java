package com.valbedex.arnage.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

// Stand-in for the video-ads SDK's video ad interface (com.valbedex.arnage.common.IAdVideo) that AdVideo implements.
public interface IAdVideo extends MediaController.MediaPlayerControl {

    interface OnMessageListener {
        void onMessage(String event, Object args);
    }

    interface OnReadyListener {
        void onReady();
    }

    boolean dispose();

    boolean isAdRunning();

    boolean onBackPressed();

    boolean onDestroy();

    void pauseAd();

    void resumeAd();

    void setMediaController(MediaController controller);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setOnMessageListener(OnMessageListener listener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnReadyListener(OnReadyListener listener);

    void setVideoPath(String videoPath);

    void setVideoURI(Uri uri);

    void skipAd();

    void startAd();

    void stopAd();

    void stopPlayback();

    void init(Activity activity, Bundle arguments);
}
