package com.atinternet.tracker;

/** Stand-in (see Tracker): makes the screen hits of a tracker. */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name) {
        return new Screen(tracker, name);
    }
}
