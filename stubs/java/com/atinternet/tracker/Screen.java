package com.atinternet.tracker;

/** Stand-in (see Tracker): a screen hit, dispatched by sendView. */
public class Screen {

    private final Tracker tracker;
    private final String name;
    private int level2;
    private final CustomVars customVars = new CustomVars();
    private final CustomObjects customObjects = new CustomObjects();

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public CustomObjects CustomObjects() {
        return customObjects;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendView() {
        tracker.screens.remove(this);
        tracker.dispatch(hit() + customVars + customObjects);
    }

    String hit() {
        return "type=screen&p=" + name + "&s2=" + level2;
    }
}
