/*
 * Read-only view of one ad: its ID and context, its source (client-side or server-side), its
 * duration in milliseconds, and whether it carries interactive data or a companion banner.
 */
package com.obleno.sdk;

import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.interactiveAds.InteractiveAdData;

public interface AdData {

    public enum AdSourceType {
        CLIENT_SIDE,
        SERVER_SIDE
    }

    String getAdID();

    AdResponse getAdResponse();

    AdSourceType getAdType();

    String getOblenoContext();

    String getCompanionZoneId();

    long getDurationMilliseconds();

    InteractiveAdData getInteractiveAdData();

    boolean hasCompanionBanner();

    boolean isInteractiveAd();
}
