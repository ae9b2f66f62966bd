// Stand-in for ExoPlayer 2.9 (core): the track selector argument of a player (the MediaPlayer selects tracks itself).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
