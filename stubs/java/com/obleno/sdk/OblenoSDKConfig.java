package com.obleno.sdk;

// Stand-in for the audio-ads SDK's configuration (com.obleno.sdk.OblenoSDKConfig): the fields OblenoSDK reads.
public class OblenoSDKConfig {
    public LocationParameters locationParameters;
    public int metricsPingInterval;
    public boolean profileDataDisable;
    public String gdprConsentValue;

    public static class LocationParameters {
        private long updateInterval;

        public long getUpdateInterval() {
            return updateInterval;
        }
    }
}
