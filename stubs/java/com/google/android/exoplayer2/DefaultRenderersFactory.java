// Stand-in for ExoPlayer 2.9 (core): the renderers argument of a player (the MediaPlayer renders by itself).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
