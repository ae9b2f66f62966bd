package com.obleno.sdk.core;

// Stand-in for the audio-ads SDK's location listener (com.obleno.sdk.core.OblenoLocationListener).
public interface OblenoLocationListener {
}
