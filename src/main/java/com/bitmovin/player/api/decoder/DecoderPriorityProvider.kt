package com.bitmovin.player.api.decoder

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.api.media.MediaType

/**
 * A fun interface, so Kotlin callers can pass the provider as a lambda.
 */
fun interface DecoderPriorityProvider {

    /**
     * This method is called before calling to select a decoder. Here you can choose a custom
     * list of [MediaCodecInfo]s that you want prioritized over the default ones.
     *
     * @param decoderContext The decoder context that can be used to choose the decoders.
     * @param preferredDecoders The list of [MediaCodecInfo]s suggested by the player to use.
     *
     * @return The customized list of [MediaCodecInfo]s that should be preferred over the default list.
     */
    fun overrideDecodersPriority(
        decoderContext: DecoderContext,
        preferredDecoders: List<MediaCodecInfo>,
    ): List<MediaCodecInfo>

    /**
     * Decoder context used to decide what type of decoding operation is about to happen.
     *
     * @param mediaType The [MediaType] of the source being decoded.
     * @param isAd A boolean value indicating whether the current operation is for decoding an
     * ad source.
     */
    data class DecoderContext(val mediaType: MediaType, val isAd: Boolean) : Parcelable {
        class Creator : Parcelable.Creator<DecoderContext> {
            /**
             * Reads in write order: enum name, then the flag. A null string fails the !! check,
             * and an unknown name makes valueOf throw.
             */
            override fun createFromParcel(parcel: Parcel): DecoderContext {
                return DecoderContext(
                    MediaType.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<DecoderContext?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Stored by name, not ordinal, so reordering MediaType constants keeps parcels
            // readable; renaming one does not.
            parcel.writeString(mediaType.name)
            // Encoded as 1 or 0; the reader treats any non-zero value as true.
            parcel.writeInt(if (isAd) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DecoderContext> = Creator()
        }
    }
}
