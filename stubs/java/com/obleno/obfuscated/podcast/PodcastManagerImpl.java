/*
 * The constructor ignores all three arguments.
 */
package com.obleno.obfuscated.podcast;

import android.content.Context;

import com.obleno.obfuscated.companion.CompanionViewManager;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.podcast.PodcastManager;

// Stand-in for the audio-ads SDK's podcast manager (com.obleno.obfuscated.podcast.PodcastManagerImpl).
public class PodcastManagerImpl implements PodcastManager {
    public PodcastManagerImpl(Context context, CompanionViewManager companionViewManager, OblenoSDK sdk) {
    }
}
