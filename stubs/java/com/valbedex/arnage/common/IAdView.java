package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the video-ads SDK's ad view interface (com.valbedex.arnage.common.IAdView) that AdView implements.
public interface IAdView {

    interface OnCompleteListener {
        void onComplete();
    }

    interface OnErrorListener {
        void onError(int code, String message);
    }

    interface OnLoadedListener {
        void onLoaded();
    }

    interface OnMessageListener {
        void onMessage(String event, Object args);
    }

    interface OnReadyListener {
        void onReady();
    }

    boolean adExpanded();

    boolean adLinear();

    void collapseAd();

    void expandAd();

    void init(Activity activity, Bundle options);

    boolean onBackPressed();

    void pauseAd();

    void resumeAd();

    void setOnCompleteListener(OnCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnLoadedListener(OnLoadedListener listener);

    void setOnMessageListener(OnMessageListener listener);

    void setOnReadyListener(OnReadyListener listener);

    void skipAd();

    void startAd();

    void stopAd();
}
