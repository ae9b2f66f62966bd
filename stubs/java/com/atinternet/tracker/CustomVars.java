package com.atinternet.tracker;

/** Stand-in (see Tracker): the custom variables of a hit, as hit parameters. */
public class CustomVars {

    private final StringBuilder parameters = new StringBuilder();

    public void add(int id, String value, CustomVar.CustomVarType type) {
        parameters.append(type == CustomVar.CustomVarType.App ? "&x" : "&f").append(id).append('=').append(value);
    }

    void clear() {
        parameters.setLength(0);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
