package com.obleno.sdk.podcast;

// Stand-in for the audio-ads SDK's podcast manager (com.obleno.sdk.podcast.PodcastManager).
public interface PodcastManager {
}
