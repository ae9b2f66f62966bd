package com.valbedex.arnage.aduserinfo;

import android.content.Context;

// Stand-in for the video-ads SDK's advertising id reader (com.valbedex.arnage.aduserinfo.AdvertisingIdClient): asks
// Google Play services through the served client (which throws where Play services are missing, as here).
public final class AdvertisingIdClient {

    public static final class AdInfo {
        private final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info;

        AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info) {
            this.info = info;
        }

        public String getId() {
            return info.getId();
        }

        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context));
    }
}
