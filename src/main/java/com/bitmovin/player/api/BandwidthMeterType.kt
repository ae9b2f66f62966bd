package com.bitmovin.player.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Represents a bandwidth meter type.
 */
sealed interface BandwidthMeterType : Parcelable {
    /**
     * Default bandwidth meter type.
     *
     * @property bandwidthEstimateWeightLimit The maximum weight of a sample that is used for the
     * bandwidth estimation.
     */
    @Parcelize
    data class Default(
        val bandwidthEstimateWeightLimit: Int = DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT,
    ) : BandwidthMeterType {
        /**
         * Private, so the limit of 2000 is reachable only as the constructor's default argument.
         */
        private companion object {
            private const val DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT = 2000
        }
    }

    /**
     * Experimental bandwidth meter type.
     *
     * @property bandwidthEstimationMode Mode used for bandwidth estimation
     * @property minBytesTransferred Minimum bytes transferred before updating the bandwidth measurement.
     * @property usePreloadHintsForBandwidthEstimation Whether to use preload hints for bandwidth estimation
     */
    @Parcelize
    data class Experimental(
        val bandwidthEstimationMode: BandwidthEstimationMode = BandwidthEstimationMode.SlidingPercentile(),
        val minBytesTransferred: Long = DEFAULT_BYTES_TRANSFERRED,
        val usePreloadHintsForBandwidthEstimation: Boolean = false
    ) : BandwidthMeterType {
        private companion object {
            /**
             * 512 * 1024 = 524,288 bytes (512 KiB) must be transferred before the bandwidth
             * measurement updates. The L suffixes keep the product a Long.
             */
            private const val DEFAULT_BYTES_TRANSFERRED = 512L * 1024L
        }
    }
}
