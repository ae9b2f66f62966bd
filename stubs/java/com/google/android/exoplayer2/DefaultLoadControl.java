// Stand-in for ExoPlayer 2.9 (core): the default load control (the MediaPlayer buffers by itself).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
