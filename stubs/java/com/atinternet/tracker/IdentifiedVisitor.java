package com.atinternet.tracker;

/** Stand-in (see Tracker): the visitor id the tracker sends with its hits. */
public class IdentifiedVisitor {

    private final Tracker tracker;

    IdentifiedVisitor(Tracker tracker) {
        this.tracker = tracker;
    }

    public void set(String visitorId) {
        tracker.visitorId = visitorId;
    }

    public void unset() {
        tracker.visitorId = null;
    }
}
