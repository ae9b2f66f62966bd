package com.atinternet.tracker;

import org.json.JSONObject;

/** Stand-in (see Tracker): the audience data sent with the next screen hits, as JSON in a nug parameter. */
public class NuggAds {

    private final StringBuilder parameters = new StringBuilder();

    public void add(JSONObject data) {
        parameters.append("&nug=").append(data);
    }

    void clear() {
        parameters.setLength(0);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
