// Stand-in for ExoPlayer 2.9 (core): the type of a media source's event listener (none is called).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
