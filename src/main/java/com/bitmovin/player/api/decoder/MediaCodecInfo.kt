/*
 * Holds a decoder's name and software flag and makes them Parcelable. writeToParcel writes the
 * name and then the flag as 1 or 0, and the Creator reads them back in that same order.
 */
package com.bitmovin.player.api.decoder

import android.os.Parcel
import android.os.Parcelable

data class MediaCodecInfo(val name: String, val isSoftware: Boolean) : Parcelable {
    class Creator : Parcelable.Creator<MediaCodecInfo> {
        override fun createFromParcel(parcel: Parcel): MediaCodecInfo {
            // Reads must follow writeToParcel's order, and a null name string makes the non-null
            // assertion throw.
            return MediaCodecInfo(
                parcel.readString()!!,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<MediaCodecInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(if (isSoftware) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaCodecInfo> = Creator()
    }
}
