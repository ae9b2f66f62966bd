package com.atinternet.tracker;

/** Stand-in (see Tracker): makes the screen hits of a tracker. */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name) {
        return add(name, null, null);
    }

    /** A screen in its chapters, sent by the tracker's next dispatch() or by its own sendView(). */
    public Screen add(String name, String chapter1, String chapter2) {
        StringBuilder full = new StringBuilder();
        for (String part : new String[]{chapter1, chapter2, name}) {
            if (part != null) full.append(full.length() > 0 ? "::" : "").append(part);
        }
        Screen screen = new Screen(tracker, full.toString());
        tracker.screens.add(screen);
        return screen;
    }
}
