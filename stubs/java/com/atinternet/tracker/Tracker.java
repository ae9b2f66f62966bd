package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for AT Internet's tracker (com.atinternet.tracker, not served here), with only the
 * members the code calls: each hit is built from what the code sets and written to the log when it
 * is dispatched; nothing is sent to a server.
 */
public class Tracker {

    private final HashMap<String, Object> configuration;
    /** The identified visitor, sent with every hit while set. */
    String visitorId;

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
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
