package com.obleno.sdk;

import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

/**
 * Options passed to OblenoSDK.decorateURL together with the stream URL.
 */
public class OblenoPlaybackSessionConfiguration {
    public boolean enableLiveReporting;
    public MetadataConnectionListener listener;
    public OblenoSimpleMediaPlayer player;
}
