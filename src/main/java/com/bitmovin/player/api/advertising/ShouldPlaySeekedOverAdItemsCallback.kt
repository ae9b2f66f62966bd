package com.bitmovin.player.api.advertising

/**
 * Callback that is invoked when the user seeks over one or more ad items to determine
 * which ad items should be played.
 *
 * @see AdvertisingConfig
 */
interface ShouldPlaySeekedOverAdItemsCallback {
    /**
     * Called when the user seeked over one or more ad items.
     * Returns a list of [AdItem]s that shall be played, or an empty list if nothing should be played.
     *
     * @param adItems List of ad items that were seeked over
     * @param seekedOverContext Additional context about the seeked-over scenario
     *
     * @return [List] of ad items to play
     */
    fun shouldPlaySeekedOverAdItems(adItems: List<AdItem>, seekedOverContext: SeekedOverContext): List<AdItem>
}
