// Stand-in for play-services-ads 19.x (Publisher API): why a load failed.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** What every load gets here: no ad server, so no ad to fill the slot (the SDK's code 3). */
    public static final LoadAdError NO_FILL = new LoadAdError("No fill.");

    private final String message;

    private LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
