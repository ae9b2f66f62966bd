package com.obleno.sdk;

// Stand-in for the audio-ads SDK's server address (com.obleno.sdk.OblenoSDKServer); no ad server is called.
public class OblenoSDKServer {
    public final String url;

    private OblenoSDKServer(String url) {
        this.url = url;
    }

    public static OblenoSDKServer createHTTPServer(String url) {
        return new OblenoSDKServer(url);
    }
}
