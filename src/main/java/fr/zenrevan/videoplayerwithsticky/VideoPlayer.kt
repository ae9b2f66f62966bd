/*
 * Defines the common contract that the local and cast players implement, along with the media
 * description and the listener types they report through. Subclasses implement the playback
 * controls and push their progress and status to listeners by calling broadcastPosition and
 * broadcastState. The position and state listeners are kept in two separate lists, and the add
 * methods never store the same listener twice. CastState and CastStateListener are declared here,
 * but registering for them is left to implementations.
 */
package fr.zenrevan.videoplayerwithsticky

import android.os.Parcel
import android.os.Parcelable

abstract class VideoPlayer {
    abstract fun play()
    abstract fun pause()
    abstract fun prepare(media: Media, restart: Boolean)
    abstract fun updatePosition()
    abstract fun updateState()
    abstract fun seekTo(positionMs: Long)
    abstract fun release ()
    abstract fun getPositionMs(): Long

    /**
     * Only subclasses can fire these lists, through broadcastPosition and broadcastState. Outside
     * code reaches them only through the add and remove methods.
     */
    protected val positionListeners: MutableList<VideoPlayerPositionListener> = mutableListOf() // store listeners
    protected val stateListeners: MutableList<VideoPlayerStateListener> = mutableListOf() // store listeners

    data class Media (
        val url: String,
        val name: String?,
        val genre: String?,
        val thumbnail: String?
    ) : Parcelable {
        // Fields are read in the same order writeToParcel writes them (url, name, genre,
        // thumbnail), so changing one order without the other shifts every field. The !! makes a
        // null url in the parcel throw, while the other three fields may be null.
        constructor(parcel: Parcel) : this(parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(name)
            parcel.writeString(genre)
            parcel.writeString(thumbnail)
        }

        override fun describeContents(): Int {
            return 0
        }

        // The companion is named CREATOR so that Android's Parcelable machinery finds it as the
        // static CREATOR field. newArray returns an array of nulls for the caller to fill.
        companion object CREATOR : Parcelable.Creator<Media> {
            override fun createFromParcel(parcel: Parcel): Media {
                return Media(parcel)
            }

            override fun newArray(size: Int): Array<Media?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class VideoPlayerPositionData(val positionMs: Long, val durationMs: Long)

    public interface VideoPlayerPositionListener {
        fun onPositionChanged(data: VideoPlayerPositionData)
    }

    /**
     * The contains check uses the listener's equals, which for plain objects means identity, so
     * registering the same object twice still yields one callback per event.
     */
    fun addPositionListener(listener: VideoPlayerPositionListener) {
        if (!this.positionListeners.contains(listener)) {
            this.positionListeners.add(listener)
        }
    }

    /**
     * Listeners must not add or remove listeners from inside onPositionChanged, because this loop
     * walks the same list they would change.
     */
    protected fun broadcastPosition(data: VideoPlayerPositionData) {
        for(listener in this.positionListeners) listener.onPositionChanged(data)
    }

    fun removePositionListener(listener: VideoPlayerPositionListener) {
        if (this.positionListeners.contains(listener)) {
            this.positionListeners.remove(listener)
        }
    }

    enum class VideoPlayerState {
        UNDEF,
        INIT,
        LOADING,
        PLAY,
        PAUSE,
        ERROR,
        END
    }

    /**
     * url identifies the media the state refers to, and it may be null.
     */
    data class VideoPlayerStateData(val state: VideoPlayerState, val url: String?)

    public interface VideoPlayerStateListener {
        fun onStateChanged(data: VideoPlayerStateData)
    }

    fun addStateListener(listener: VideoPlayerStateListener) {
        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener)
        }
    }

    protected fun broadcastState(data: VideoPlayerStateData) {
        for(listener in this.stateListeners) listener.onStateChanged(data)
    }

    fun removeStateListener(listener: VideoPlayerStateListener) {
        if (this.stateListeners.contains(listener)) {
            this.stateListeners.remove(listener)
        }
    }

    enum class CastState {
        CASTING,
        STOPPED
    }

    interface CastStateListener {
        fun onStateChanged(data: CastState)
    }
}
