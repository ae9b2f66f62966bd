/*
 * Parameter map for the trackLoaderFinished log entry, holding the loader's decoratedUrl and the
 * milliseconds from startTime to when this constructor runs.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class LoadFinishedParams extends HashMap<String, Object> {
    public final TrackLoader tracker;
    public final long startTime;

    public LoadFinishedParams(TrackLoader trackLoader, long startTime) {
        super();
        this.tracker = trackLoader;
        this.startTime = startTime;
        put("trackLoaderURL", trackLoader.decoratedUrl);
        put("duration", Long.valueOf(System.currentTimeMillis() - startTime));
    }
}
