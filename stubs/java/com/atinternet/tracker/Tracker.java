package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for AT Internet's tracker (com.atinternet.tracker, not served here), with only the
 * members the code calls: each hit is built from what the code sets and written to the log when it
 * is dispatched; nothing is sent to a server.
 */
public class Tracker {

    private final HashMap<String, Object> configuration;
    /** The identified visitor, sent with every hit while set. */
    String visitorId;
    /** What the next dispatch() sends: the screens added, with these variables, objects and data. */
    final List<Screen> screens = new ArrayList<>();
    private final CustomVars customVars = new CustomVars();
    private final CustomObjects customObjects = new CustomObjects();
    private final NuggAds nuggAds = new NuggAds();

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public CustomObjects CustomObjects() {
        return customObjects;
    }

    public NuggAds NuggAds() {
        return nuggAds;
    }

    public Publishers Publishers() {
        return new Publishers(this);
    }

    public Players Players() {
        return new Players(this);
    }

    /** Sends the screens added since the last dispatch, with the tracker's variables, objects and data. */
    public void dispatch() {
        String extra = String.valueOf(customVars) + customObjects + nuggAds;
        for (Screen screen : screens) dispatch(screen.hit() + extra);
        screens.clear();
        customVars.clear();
        customObjects.clear();
        nuggAds.clear();
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return new IdentifiedVisitor(this);
    }

    /** Writes the hit to the log, with the site of the configuration and the identified visitor. */
    void dispatch(String hit) {
        String visitor = visitorId == null ? "" : "&idclient=" + visitorId;
        Log.i("ATInternet", "s=" + configuration.get("site") + "&" + hit + visitor);
    }
}
