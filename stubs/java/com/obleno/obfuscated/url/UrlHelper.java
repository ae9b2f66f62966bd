package com.obleno.obfuscated.url;

import java.util.Random;

// Stand-in for the audio-ads SDK's URL helper (com.obleno.obfuscated.url.UrlHelper) used by its
// tracking calls: trims a tracking URL, checks it is http(s), fills the VAST cache-busting macro.
public final class UrlHelper {

    private UrlHelper() {
    }

    public static String prepareUrl(String url) {
        return url == null ? null : url.trim();
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String decorateUrl(String url) {
        return url.replace("[CACHEBUSTING]", String.valueOf(10000000 + new Random().nextInt(90000000)));
    }
}
