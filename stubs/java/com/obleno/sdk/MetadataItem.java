package com.obleno.sdk;

// Stand-in for the audio-ads SDK's stream metadata item (com.obleno.sdk.MetadataItem).
public class MetadataItem {
    public final String key;
    public final String value;

    public MetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
