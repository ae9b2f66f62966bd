// Stand-in for ExoPlayer 2.9 (core): a media source, the Uri a player's MediaPlayer is given and the data source factory that opens it.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

import okhttp3.Call;

public abstract class BaseMediaSource {
    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Sets the player's data source; returns the ICY metadata reading started beside it, or null. */
    public Call open(Context context, MediaPlayer player) throws IOException {
        return dataSourceFactory.open(context, player, uri);
    }
}
