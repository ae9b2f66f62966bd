package com.atinternet.tracker;

import java.util.Map;

import org.json.JSONObject;

/** Stand-in (see Tracker): the custom objects of a hit, each as JSON in an stc parameter. */
public class CustomObjects {

    private final StringBuilder parameters = new StringBuilder();

    public void add(Map<String, Object> object) {
        parameters.append("&stc=").append(new JSONObject(object));
    }

    void clear() {
        parameters.setLength(0);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
