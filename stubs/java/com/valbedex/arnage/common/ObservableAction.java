package com.valbedex.arnage.common;

// Stand-in for the video-ads SDK's observable action (com.valbedex.arnage.common.ObservableAction): its listener.
public interface ObservableAction {

    interface Listener {
        void onComplete();
    }
}
