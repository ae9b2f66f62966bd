package com.atinternet.tracker;

/** Stand-in (see Tracker): makes the media players of a tracker. */
public class Players {

    private final Tracker tracker;

    Players(Tracker tracker) {
        this.tracker = tracker;
    }

    public MediaPlayer add() {
        return new MediaPlayer(tracker);
    }
}
