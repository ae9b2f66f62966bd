// Stand-in for ExoPlayer 2.9 (core): the extractors argument of a media source (the MediaPlayer finds the format itself).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
