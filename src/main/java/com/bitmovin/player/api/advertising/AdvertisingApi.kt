package com.bitmovin.player.api.advertising

import android.view.ViewGroup

/**
 * Advertising API
 * @see [AdvertisingConfig]
 */
interface AdvertisingApi {
    /**
     * Schedules an [AdItem] to be played by the current active
     * advertising source.
     *
     * @param adItem The [AdItem] that shall be played
     *
     * @see [AdItem]
     */
    fun schedule(adItem: AdItem)

    /**
     * The list of scheduled [AdBreak]s.
     */
    fun getSchedule(): List<AdBreak>

    /**
     * Skips the currently playing ad break and starts
     * the ad following directly after.
     */
    fun skip()

    /**
     * Attempts to attach the given [ViewGroup] as the advertisement's container and renderer.
     * Can be set to null (to detach) after it was (temporarily) attached.
     *
     * Attaching a view group as the ad container can fail if an ad is currently in progress,
     * an advertising network doesn't support setting container views, etc. In those cases, the
     * view group won't be attached and can be attached at a later time.
     *
     * It's suggested to only set this value once during initialization and recreating the
     * player view.
     */
    fun setViewGroup(adViewGroup: ViewGroup?)
}
