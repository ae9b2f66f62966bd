/*
 * Holds eight nullable tracking strings for a video and flattens them into an Android Parcel so
 * they can be passed between components. writeToParcel and createFromParcel must handle the fields
 * in the same order.
 */
package fr.zenrevan.nrj.video.domain.model

import android.os.Parcel
import android.os.Parcelable

data class VideoTrackingProps(
    val avContentId: String?,
    val avContent: String?,
    val avContentType: String?,
    val avBroadcastingType: String?,
    val avChannel: String?,
    val avShow: String?,
    val videoBrandAnalyticId: String?,
    val videoAnalyticId: String?,
) : Parcelable {
    /**
     * Each string is written in constructor order. A null is written as a null string and is read
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avContentId)
        parcel.writeString(avContent)
        parcel.writeString(avContentType)
        parcel.writeString(avBroadcastingType)
        parcel.writeString(avChannel)
        parcel.writeString(avShow)
        parcel.writeString(videoBrandAnalyticId)
        parcel.writeString(videoAnalyticId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoTrackingProps> {
        /**
         * Reads the eight strings back by position, so reordering either side would silently swap
         * fields.
         */
        override fun createFromParcel(parcel: Parcel) = VideoTrackingProps(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<VideoTrackingProps?> = arrayOfNulls(size)
    }
}
