// Stand-in for ExoPlayer 2.9 (core): a type in a Player.EventListener callback this player does not send.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
