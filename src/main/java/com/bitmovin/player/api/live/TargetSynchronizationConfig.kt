package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * The configuration defining a target reference and a playback speed for synchronizing a live
 * stream.
 *
 * @param seekThreshold the threshold above which the player will seek directly to the target
 *                      reference.
 * @param playbackRate the target playback speed that will be used to synchronize the player with
 *                     the target reference.
 */
data class TargetSynchronizationConfig(
    var seekThreshold: Double = DEFAULT_SEEK_THRESHOLD,
    var playbackRate: Float,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Double then float; createFromParcel reads them back in this same order.
        dest.writeDouble(seekThreshold)
        dest.writeFloat(playbackRate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * No finite distance is above infinity, so by default this threshold never triggers a
         * direct seek.
         */
        const val DEFAULT_SEEK_THRESHOLD = Double.POSITIVE_INFINITY

        const val DEFAULT_PLAYBACK_RATE_CATCHUP = 1.2F
        const val DEFAULT_PLAYBACK_RATE_FALLBACK = 0.95F

        @JvmField
        val CREATOR: Parcelable.Creator<TargetSynchronizationConfig> = Creator()
    }

    class Creator : Parcelable.Creator<TargetSynchronizationConfig> {
        override fun createFromParcel(parcel: Parcel): TargetSynchronizationConfig {
            // The arguments are evaluated top to bottom, which keeps the reads aligned with
            // writeToParcel.
            return TargetSynchronizationConfig(
                seekThreshold = parcel.readDouble(),
                playbackRate = parcel.readFloat(),
            )
        }

        override fun newArray(size: Int): Array<TargetSynchronizationConfig?> {
            return arrayOfNulls(size)
        }
    }
}
