/*
 * Bundles an error event, optional playback quality, its source and the actions already tried for
 * it.
 */
package com.bitmovin.player.api.recovery

import com.bitmovin.player.api.deficiency.ErrorEvent
import com.bitmovin.player.api.media.Quality
import com.bitmovin.player.api.source.Source

data class RetryPlaybackContext(
    val errorEvent: ErrorEvent,
    val playbackQuality: Quality?,
    val source: Source,
    val attemptedActions: List<RetryPlaybackAction>,
)
