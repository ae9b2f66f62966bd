package com.bitmovin.player.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Defines the available bandwidth estimation modes for the bandwidth meter.
 */
sealed interface BandwidthEstimationMode : Parcelable {

    /**
     * Sliding percentile bandwidth estimation mode.
     */
    @Parcelize
    data class SlidingPercentile(
        val maxSampleCount: Int = DEFAULT_MAX_SAMPLE_COUNT,
        val percentile: Double = DEFAULT_PERCENTILE,
    ) : BandwidthEstimationMode {
        /**
         * The defaults are private, so callers get them only by omitting the constructor
         * arguments.
         */
        companion object {
            private const val DEFAULT_MAX_SAMPLE_COUNT = 5
            /**
             * With both defaults, the estimate comes from at most 5 samples at the 0.70
             * percentile.
             */
            private const val DEFAULT_PERCENTILE = 0.70
        }
    }

    /**
     * Exponential weighted average bandwidth estimation mode.
     */
    @Parcelize
    data class ExponentialWeightedAverage(
        val smoothingFactor: Double = 0.90,
    ) : BandwidthEstimationMode
}
