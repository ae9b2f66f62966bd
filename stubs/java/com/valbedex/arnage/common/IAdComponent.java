package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the video-ads SDK's ad component interface (com.valbedex.arnage.common.IAdComponent) that AdComponent implements.
public interface IAdComponent {

    interface OnComponentListener {
        void onMessage(String event, Object args);

        void onAdsComplete(Object args);
    }

    interface OnLoadingListener {
        void onLoadSucceeded(Object args);

        void onLoadFailed(Object args);
    }

    interface OnRequestPlayerListener {
        void onRequestPlay(Object args);

        void onRequestPause(Object args);
    }

    interface PreventDefaultCallback {
        void onPreventDefault(boolean preventDefault);
    }

    void addCuePoint(Bundle cuepoint);

    void dispose();

    void init(Activity parentActivity, Bundle params);

    void onAdContainerSizeChanged(int width, int height, String anchor);

    boolean onBackPressed();

    void onPlayerStart(PreventDefaultCallback callback);

    void onPlayerStateChanged(String state);

    void onPlayerStateChanged(String state, Bundle data);

    void onPlayerStateChanged(String state, PreventDefaultCallback callback);

    void onPlayerStateChanged(String state, Bundle data, PreventDefaultCallback callback);

    void onVolumeLevelChanged(float volume);

    void removeCuePoint(int position);

    void setOnComponentListener(OnComponentListener listener);

    void setOnLoadingListener(OnLoadingListener listener);

    void setOnRequestPlayerListener(OnRequestPlayerListener listener);
}
