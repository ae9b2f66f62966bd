// Stand-in for ExoPlayer 2.9 (core): opens a Uri on the MediaPlayer, with the user agent or through the ICY extension.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public final class DefaultDataSourceFactory {
    private final String userAgent;
    private final IcyHttpDataSourceFactory icyFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.icyFactory = null;
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, IcyHttpDataSourceFactory baseFactory) {
        this.userAgent = null;
        this.icyFactory = baseFactory;
    }

    /** Returns the ICY metadata reading started beside the player, or null. */
    public Call open(Context context, MediaPlayer player, Uri uri) throws IOException {
        if (icyFactory != null) return icyFactory.open(context, player, uri);
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
        return null;
    }
}
