/*
 * Routes tracking events to the TrackLoader lists of a TrackingData: each public track method
 * picks a list, either a TrackingData field or an entry looked up by lowercase key in eventsByName
 * or fallbackEvents, and hands it to dispatchEvent, which calls track on each loader. Progress
 * milestones and the impression are one-shot, guarded by keys in firedFlags, so repeat calls only
 * log. Public methods are synchronized on the dispatcher, which serializes lookups and the fired
 * checks. Called from the main thread, each request moves to the SDK executor; otherwise it runs
 * inline.
 */
package com.obleno.obfuscated.tracking;

import android.os.Looper;

import com.obleno.obfuscated.logging.LogHelper;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingEventDispatcher {
    /**
     * A key is set to true before dispatch and never cleared here, so each guarded milestone fires
     * at most once per dispatcher, even when dispatch finds no loaders.
     */
    public HashMap<String, Boolean> firedFlags;
    public TrackingData trackingData;


    public TrackingEventDispatcher(TrackingData trackingData) {
        this.firedFlags = new HashMap<>();
        this.trackingData = trackingData;
    }


    /**
     * loaders must be non-null; an empty list logs 0 matches and sends nothing. Null entries are
     * skipped, while entries that are not TrackLoader throw ClassCastException.
     */
    public final void dispatchEvent(final TrackingEvent trackingEvent, ArrayList loaders) {
        int size = loaders.size();
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c",
                "tracking event:" + trackingEvent.eventName + " found " + size + " mathces");
        for (int index = 0; index < size; index++) {
            final TrackLoader trackLoader = (TrackLoader) loaders.get(index);
            if (trackLoader != null) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", "executing tracking event:" + trackingEvent.eventName);
                // Network calls must not run on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        // Each loader gets its own executor task, so this returns before any
                        // request finishes; a rejected task is logged and the loop goes on to the
                        // next loader.
                        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                trackLoader.track(trackingEvent);
                            }
                        });
                    } catch (Exception e) {
                        LogHelper.logFailure(e, LogHelper.builder("executeOnCollection exception:"),
                                LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c");
                    }
                } else {
                    // Here the request runs on the calling thread, so the synchronized track
                    // methods hold the dispatcher lock for the whole HTTP exchange and loaders are
                    // contacted one after another.
                    trackLoader.track(trackingEvent);
                }
            }
        }
    }


    /**
     * playbackTrackers must be non-null; there is no fired check, so each call sends again.
     */
    public synchronized void trackPlayback(TrackingEvent trackingEvent) {
        dispatchEvent(trackingEvent, this.trackingData.playbackTrackers);
    }


    /**
     * Reads the creativeview list from fallbackEvents, while trackCompanionCreativeView reads the
     * same key from eventsByName.
     */
    public synchronized void trackCreativeView(TrackingEvent trackingEvent) {
        dispatchEvent(trackingEvent, findFallbackEvents("creativeview"));
    }

    public synchronized void trackCompanionCreativeView(TrackingEvent trackingEvent) {
        dispatchEvent(trackingEvent, findEvents("creativeview"));
    }


    /**
     * Sends to pendingEvents first, which must be non-null, then to the customclick list; each
     * call sends again.
     */
    public synchronized void trackClick(TrackingEvent trackingEvent) {
        dispatchEvent(trackingEvent, this.trackingData.pendingEvents);
        dispatchEvent(trackingEvent, findEvents("customclick"));
    }


    public synchronized void trackVideoComplete(TrackingEvent trackingEvent) {
        // A missing or false entry counts as not fired. Example: the first call stores true and
        // dispatches to the complete loaders; a second call only logs.
        if (this.firedFlags.get("onVideoComplete") == null || !this.firedFlags.get("onVideoComplete").equals(true)) {
            this.firedFlags.put("onVideoComplete", true);
            dispatchEvent(trackingEvent, findEvents("complete"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoComplete");
        }
    }


    public synchronized void trackFirstQuartile(TrackingEvent trackingEvent) {
        if (this.firedFlags.get("onVideoFirstQuartile") == null || !this.firedFlags.get("onVideoFirstQuartile").equals(true)) {
            this.firedFlags.put("onVideoFirstQuartile", true);
            dispatchEvent(trackingEvent, findEvents("firstquartile"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoFirstQuartile");
        }
    }


    public synchronized void trackMidpoint(TrackingEvent trackingEvent) {
        if (this.firedFlags.get("onVideoMidPoint") == null || !this.firedFlags.get("onVideoMidPoint").equals(true)) {
            this.firedFlags.put("onVideoMidPoint", true);
            dispatchEvent(trackingEvent, findEvents("midpoint"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoMidPoint");
        }
    }


    public synchronized void trackVideoStart(TrackingEvent trackingEvent) {
        if (this.firedFlags.get("onVideoStart") == null || !this.firedFlags.get("onVideoStart").equals(true)) {
            this.firedFlags.put("onVideoStart", true);
            dispatchEvent(trackingEvent, findEvents("start"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoStart");
        }
    }


    public synchronized void trackThirdQuartile(TrackingEvent trackingEvent) {
        if (this.firedFlags.get("onVideoThirdQuartile") == null || !this.firedFlags.get("onVideoThirdQuartile").equals(true)) {
            this.firedFlags.put("onVideoThirdQuartile", true);
            dispatchEvent(trackingEvent, findEvents("thirdquartile"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "c", "already tracked the onVideoThirdQuartile");
        }
    }


    /**
     * impressionUrls must be non-null because its size is read; eTagImpressionUrls may be null and
     * is then skipped. Order: impressionUrls, the e-tag list, then the impression entry of
     * eventsByName.
     */
    public synchronized void trackImpression(TrackingEvent trackingEvent) {
        if (this.firedFlags.get("trackImpression") == null || !this.firedFlags.get("trackImpression").equals(true)) {
            this.firedFlags.put("trackImpression", true);
            if (this.trackingData.impressionUrls.size() > 0) {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "track impressions, number of impression urls: " + this.trackingData.impressionUrls.size());
            } else {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "track impressions, number of impression urls urls: 0");
            }
            dispatchEvent(trackingEvent, this.trackingData.impressionUrls);
            if (this.trackingData.eTagImpressionUrls != null) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", "track e tag impressions, number of e tag impression urls: " + this.trackingData.eTagImpressionUrls.size());
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.c", "track e tag impressions, number of e tag impression urls: 0");
            }
            if (this.trackingData.eTagImpressionUrls != null) {
                dispatchEvent(trackingEvent, this.trackingData.eTagImpressionUrls);
            }
            dispatchEvent(trackingEvent, findEvents("impression"));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "already tracked the impression");
        }
    }

    /**
     * Returns the list stored in the map itself, not a copy; a missing map or key gives a fresh
     * empty list, which dispatchEvent treats as nothing to send.
     */
    public final synchronized ArrayList findEvents(String eventName) {
        ArrayList loaders;
        ArrayList emptyList;
        emptyList = new ArrayList();
        HashMap<String, Object> eventsByName = this.trackingData.eventsByName;
        if (eventsByName == null || eventsByName.get(eventName) == null) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "No tracking events found! for: " + eventName);
            loaders = emptyList;
        } else {
            loaders = (ArrayList) this.trackingData.eventsByName.get(eventName);
        }
        return loaders;
    }

    public final synchronized ArrayList findFallbackEvents(String eventName) {
        ArrayList loaders;
        ArrayList emptyList;
        emptyList = new ArrayList();
        HashMap<String, Object> fallbackEvents = this.trackingData.fallbackEvents;
        if (fallbackEvents == null || fallbackEvents.get(eventName) == null) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.c", "No tracking events found! for: " + eventName);
            loaders = emptyList;
        } else {
            loaders = (ArrayList) this.trackingData.fallbackEvents.get(eventName);
        }
        return loaders;
    }


    /**
     * There is no fired check, so repeated calls resend to the 5seconds loaders.
     */
    public synchronized void track5Seconds(TrackingEvent trackingEvent) {
        dispatchEvent(trackingEvent, findEvents("5seconds"));
    }
}
