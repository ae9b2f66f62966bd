package com.bitmovin.player.api.decoder

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.core.L0.u_2

/**
 * Describes the decoders' behavior used to decode media samples.
 *
 * @param decoderPriorityProvider Provider to use for setting up the decoder priorities.
 */
data class DecoderConfig(
    val decoderPriorityProvider: DecoderPriorityProvider? = null,
) : Parcelable {

    class Builder {
        /**
         * Starts from DEFAULT's provider, so an unconfigured builder builds a config equal to
         * DEFAULT.
         */
        private var decoderPriorityProvider: DecoderPriorityProvider? = DEFAULT.decoderPriorityProvider

        /**
         * Sets the provider to use for setting up the decoder priorities.
         */
        fun setDecoderPriorityProvider(decoderPriorityProvider: DecoderPriorityProvider) = apply {
            this.decoderPriorityProvider = decoderPriorityProvider
        }

        fun build() = DecoderConfig(decoderPriorityProvider)
    }

    class Creator : Parcelable.Creator<DecoderConfig> {
        /**
         * The cast assumes the parcel holds exactly what writeToParcel wrote through u_2.
         */
        override fun createFromParcel(parcel: Parcel): DecoderConfig {
            return DecoderConfig(
                u_2.create(parcel) as DecoderPriorityProvider?,
            )
        }

        override fun newArray(size: Int): Array<DecoderConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The provider is the only field written; reading and writing both go through u_2, so they
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        u_2.write(decoderPriorityProvider, parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DecoderConfig> = Creator()
    }
}
