/*
 * Parameter map for the request log entry, holding the loader's decoratedUrl as it stands when
 * constructed.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class LoadRequestParams extends HashMap<String, Object> {
    public final TrackLoader tracker;

    public LoadRequestParams(TrackLoader trackLoader) {
        super();
        this.tracker = trackLoader;
        put("trackLoaderURL", trackLoader.decoratedUrl);
    }
}
