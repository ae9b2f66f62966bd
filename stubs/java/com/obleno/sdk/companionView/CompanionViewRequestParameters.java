package com.obleno.sdk.companionView;

// Stand-in for the audio-ads SDK's companion banner request (com.obleno.sdk.companionView.CompanionViewRequestParameters).
public class CompanionViewRequestParameters {
    public String zoneId;
    public boolean alwaysDisplayAds;
}
