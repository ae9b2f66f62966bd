package com.obleno.obfuscated.core;

// Stand-in for the audio-ads SDK's consent holder (com.obleno.obfuscated.core.ConsentHolder).
public final class ConsentHolder {
    public static String gdprConsentValue;
}
