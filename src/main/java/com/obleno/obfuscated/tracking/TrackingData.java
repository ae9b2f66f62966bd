/*
 * Holds one ad's TrackLoader lists (named events, fallback events, impressions, playback and
 * pending click trackers) that TrackingEventDispatcher reads; nothing here fills them.
 */
package com.obleno.obfuscated.tracking;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingData {
    public HashMap<String, Object> eventsByName;
    public ArrayList<TrackLoader> eTagImpressionUrls;
    public HashMap<String, Object> fallbackEvents;
    public ArrayList<TrackLoader> impressionUrls;
    public ArrayList pendingEvents;
    public ArrayList<TrackLoader> playbackTrackers;
}
