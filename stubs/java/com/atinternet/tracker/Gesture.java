/*
 * Sends one click hit through the tracker's dispatch.
 */
package com.atinternet.tracker;

/** Stand-in (see Tracker): a touch hit, dispatched by sendTouch. */
public class Gesture {

    private final Tracker tracker;
    private final String name;
    private int level2;

    Gesture(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public Gesture setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendTouch() {
        tracker.dispatch("type=click&click=A&p=" + name + "&s2=" + level2);
    }
}
