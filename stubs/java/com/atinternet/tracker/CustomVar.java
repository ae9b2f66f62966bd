package com.atinternet.tracker;

/** Stand-in (see Tracker): the kinds of custom variables. */
public class CustomVar {

    /** App variables go in the hit as x&lt;id&gt;, screen variables as f&lt;id&gt;. */
    public enum CustomVarType {
        App, Screen
    }
}
