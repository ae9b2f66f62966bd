/*
 * Joins chapters and name with "::" into Gestures.
 */
package com.atinternet.tracker;

/** Stand-in (see Tracker): makes the touch hits of a tracker. */
public class Gestures {

    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name) {
        return new Gesture(tracker, name);
    }

    public Gesture add(String name, String chapter1) {
        return new Gesture(tracker, chapter1 + "::" + name);
    }

    public Gesture add(String name, String chapter1, String chapter2) {
        return new Gesture(tracker, chapter1 + "::" + chapter2 + "::" + name);
    }
}
