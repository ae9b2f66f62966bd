/*
 * Holds an optional bandwidth fraction for adaptive variant selection, with a builder and Android
 * Parcelable support. The builder starts from the shared default instance. The parcel format is a
 * presence flag followed by the float only when it is set, so writeToParcel and
 * Creator.createFromParcel must keep that order in step.
 */
package com.bitmovin.player.api.source

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration parameters for adaptive playback defined in the source
 *
 * @param bandwidthFractionAvailableToUse Fraction of the available bandwidth that can be used for selecting adaptive
 * variants
 */
data class SourceAdaptationConfig(
    val bandwidthFractionAvailableToUse: Float? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Null is written as a lone 0; for example, 0.8f is written as 1 then 0.8f.
        bandwidthFractionAvailableToUse.also { fraction ->
            if (fraction == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeFloat(fraction)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SourceAdaptationConfig> = Creator()
    }

    class Builder {
        /**
         * Seeded from the default instance, so an untouched builder builds an equal config.
         */
        private var bandwidthFractionAvailableToUse: Float? =
            default.bandwidthFractionAvailableToUse

        fun setBandwidthFractionAvailableToUse(bandwidthFractionAvailableToUse: Float?) = apply {
            this.bandwidthFractionAvailableToUse = bandwidthFractionAvailableToUse
        }

        fun build() = SourceAdaptationConfig(
            bandwidthFractionAvailableToUse = this.bandwidthFractionAvailableToUse,
        )
    }

    class Creator : Parcelable.Creator<SourceAdaptationConfig> {
        override fun createFromParcel(parcel: Parcel): SourceAdaptationConfig = SourceAdaptationConfig(
            bandwidthFractionAvailableToUse = parcel.readInt().let {
                // Flag 0 means nothing else was written, so the float is read only after flag 1.
                if (it == 0) null else parcel.readFloat()
            },
        )

        override fun newArray(size: Int): Array<SourceAdaptationConfig?> = arrayOfNulls(size)
    }
}
