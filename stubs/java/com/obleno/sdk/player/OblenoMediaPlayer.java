package com.obleno.sdk.player;

// Stand-in for the audio-ads SDK's ad player (com.obleno.sdk.player.OblenoMediaPlayer).
public interface OblenoMediaPlayer {
}
