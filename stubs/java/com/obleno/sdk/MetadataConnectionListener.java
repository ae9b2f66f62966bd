package com.obleno.sdk;

// Stand-in for the audio-ads SDK's metadata connection listener (com.obleno.sdk.MetadataConnectionListener).
public interface MetadataConnectionListener {
}
