package com.obleno.sdk.interactiveAds;

// Stand-in for the audio-ads SDK's interactive ad data (com.obleno.sdk.interactiveAds.InteractiveAdData).
public class InteractiveAdData {
}
