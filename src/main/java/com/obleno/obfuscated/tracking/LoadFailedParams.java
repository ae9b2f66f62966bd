/*
 * Builds the parameter map for a trackLoaderFailed log entry: the loader's current decoratedUrl,
 * the milliseconds since startTime, and the response code, which is 0 when no code was read.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class LoadFailedParams extends HashMap<String, Object> {
    public final int errorCode;
    public final TrackLoader tracker;
    public final long startTime;

    public LoadFailedParams(TrackLoader trackLoader, long startTime, int errorCode) {
        super();
        this.tracker = trackLoader;
        this.startTime = startTime;
        this.errorCode = errorCode;
        put("trackLoaderURL", trackLoader.decoratedUrl);
        put("duration", Long.valueOf(System.currentTimeMillis() - startTime));
        put("errorCode", Integer.valueOf(errorCode));
    }
}
