// Stand-in for ExoPlayer 2.9 (core): the bandwidth meter argument of a data source factory (the MediaPlayer measures by itself).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
