package com.atinternet.tracker;

/** Stand-in (see Tracker): makes the self-promotion hits of a tracker. */
public class Publishers {

    private final Tracker tracker;

    Publishers(Tracker tracker) {
        this.tracker = tracker;
    }

    public Publisher add(String creation) {
        return new Publisher(tracker, creation);
    }
}
