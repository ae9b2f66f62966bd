/*
 * Holds the suggested value for video adaptation as AdaptationData.
 */
package com.bitmovin.player.api.media.video.quality

import com.bitmovin.player.api.media.AdaptationData

data class VideoAdaptationData(
    override val suggested: String,
) : AdaptationData
