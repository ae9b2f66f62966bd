package com.bitmovin.player.api.advertising

import com.bitmovin.player.api.event.data.SeekPosition

/**
 * Additional context about a seeked-over scenario
 * @see ShouldPlaySeekedOverAdItemsCallback
 */
@ConsistentCopyVisibility
data class SeekedOverContext internal constructor(
    val seekFrom: SeekPosition,
    val seekTo: SeekPosition
)
