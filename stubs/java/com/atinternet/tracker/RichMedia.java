package com.atinternet.tracker;

import android.util.SparseIntArray;

/** Stand-in (see Tracker): a media whose play, pause and stop are sent as rich media hits. */
public class RichMedia {

    private final Tracker tracker;
    private final String media;

    RichMedia(Tracker tracker, String media) {
        this.tracker = tracker;
        this.media = media;
    }

    public void sendPlay() {
        tracker.dispatch("a=play" + media);
    }

    /** Play, refreshed as the refresh durations say (from second key on, every value seconds). */
    public void sendPlay(SparseIntArray refreshDurations) {
        tracker.dispatch("a=play" + media + "&refresh=" + refreshDurations);
    }

    public void sendPause() {
        tracker.dispatch("a=pause" + media);
    }

    public void sendStop() {
        tracker.dispatch("a=stop" + media);
    }
}
