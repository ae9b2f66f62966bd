// Stand-in for play-services-ads 19.x (Publisher API): the banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** 320x50 and 468x60; no ad is drawn here, so only the choice is kept. */
    public static final AdSize BANNER = new AdSize(), FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
