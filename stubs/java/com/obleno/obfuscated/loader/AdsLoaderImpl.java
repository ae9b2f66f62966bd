package com.obleno.obfuscated.loader;

import android.content.Context;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;

// Stand-in for the audio-ads SDK's ad loader (com.obleno.obfuscated.loader.AdsLoaderImpl): loads no ad, tracks nothing.
public class AdsLoaderImpl implements AdsLoader {
    public AdsLoaderImpl(Context context, OblenoSDK sdk) {
    }

    public void trackEvent(AdResponse adResponse, String event) {
    }

    public void dispatchEvent(OblenoAdEvent.AdEventType type) {
    }
}
