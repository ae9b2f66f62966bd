package com.valbedex.arnage.common.PlayerAdsManager;

import android.app.Activity;
import android.widget.VideoView;

import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;

// Stand-in for the video-ads SDK's player interface (com.valbedex.arnage.common.PlayerAdsManager.IFreewheelPlayer)
// that FreewheelPlayer implements and the ad page reaches as "IFreewheelPlayerBridge".
public interface IFreewheelPlayer {

    void addIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener listener);

    void removeIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener listener);

    boolean canPlayType(String mimeType);

    void disableControls();

    void enableControls();

    float getCurrentTime();

    float getDuration();

    float getHeight();

    float getWidth();

    String getPlayerState();

    String getSrc();

    VideoView getVideoView();

    float getVolume();

    boolean isControlsEnabled();

    boolean isInstanceOf(String type);

    boolean isMuted();

    void mute(boolean toggle);

    void pause();

    void play();

    void seek(float time);

    void setSrc(String url);

    void setSrcToTime(String url, float time);

    void setVolume(float volume);

    void setUIActivity(Activity activity);
}
