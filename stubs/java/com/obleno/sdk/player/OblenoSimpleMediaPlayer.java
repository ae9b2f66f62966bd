package com.obleno.sdk.player;

// Stand-in for the audio-ads SDK's player interface (com.obleno.sdk.player.OblenoSimpleMediaPlayer).
public interface OblenoSimpleMediaPlayer {
}
