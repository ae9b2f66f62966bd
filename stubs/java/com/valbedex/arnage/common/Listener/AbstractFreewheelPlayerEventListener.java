package com.valbedex.arnage.common.Listener;

// Stand-in for the video-ads SDK's player event listener (com.valbedex.arnage.common.Listener):
// dispatch hands each player event, by its name, to the method of that name.
public abstract class AbstractFreewheelPlayerEventListener {

    public void dispatch(String event, Object data) {
        switch (event) {
            case "closed": closed(data); break;
            case "created": created(data); break;
            case "ended": ended(data); break;
            case "error": error(data); break;
            case "loaded": loaded(data); break;
            case "paused": paused(data); break;
            case "playing": playing(data); break;
            default: break;
        }
    }

    protected void closed(Object data) {}

    protected void created(Object data) {}

    protected void ended(Object data) {}

    protected void error(Object data) {}

    protected void loaded(Object data) {}

    protected void paused(Object data) {}

    protected void playing(Object data) {}
}
