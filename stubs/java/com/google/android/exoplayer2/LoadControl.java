// Stand-in for ExoPlayer 2.9 (core): the load control type a player is made with (the MediaPlayer buffers by itself).
package com.google.android.exoplayer2;

public interface LoadControl {
}
