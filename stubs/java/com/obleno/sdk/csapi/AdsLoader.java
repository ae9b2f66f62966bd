package com.obleno.sdk.csapi;

// Stand-in for the audio-ads SDK's ad loader (com.obleno.sdk.csapi.AdsLoader).
public interface AdsLoader {
}
