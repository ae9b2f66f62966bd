// Stand-in for ExoPlayer 2.9 (core): a Player that plays a media source.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.BaseMediaSource;

public interface ExoPlayer extends Player {
    void prepare(BaseMediaSource mediaSource);
}
