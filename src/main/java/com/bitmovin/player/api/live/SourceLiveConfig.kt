package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * Source live configuration containing target synchronization and seek configurations.
 *
 * @property targetLatency The target live latency. Defaults to null.
 * @property catchupConfig Catchup configuration. Defaults to [TargetSynchronizationConfig] with the
 *   default seek threshold and a playback speed of 1.2.
 * @property fallbackConfig Fallback configuration. Defaults to [TargetSynchronizationConfig] with the
 *   default seek threshold and a playback speed of 0.95.
 * @property minTimeShiftBufferDepth The minimum time shift buffer depth. Default is -40.
 */
data class SourceLiveConfig(
    var targetLatency: Double? = null,
    var catchupConfig: TargetSynchronizationConfig = TargetSynchronizationConfig(
        playbackRate = TargetSynchronizationConfig.DEFAULT_PLAYBACK_RATE_CATCHUP,
    ),
    var fallbackConfig: TargetSynchronizationConfig = TargetSynchronizationConfig(
        playbackRate = TargetSynchronizationConfig.DEFAULT_PLAYBACK_RATE_FALLBACK,
    ),
    var minTimeShiftBufferDepth: Double = DEFAULT_MIN_TIME_SHIFT_BUFFER_DEPTH,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val targetLatency = this.targetLatency
        // A 0/1 presence flag precedes the value so that null survives the round trip;
        // createFromParcel reads the flag first.
        if (targetLatency == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(targetLatency)
        }

        // The nested configs and the depth follow in a fixed order that createFromParcel must read
        // back identically.
        catchupConfig.writeToParcel(dest, flags)
        fallbackConfig.writeToParcel(dest, flags)
        dest.writeDouble(minTimeShiftBufferDepth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val DEFAULT_MIN_TIME_SHIFT_BUFFER_DEPTH = -40.0

        @JvmField
        val CREATOR: Parcelable.Creator<SourceLiveConfig> = Creator()
    }

    class Creator : Parcelable.Creator<SourceLiveConfig> {
        override fun createFromParcel(parcel: Parcel): SourceLiveConfig {
            // Named arguments are evaluated in the order written here, so this order must mirror
            // writeToParcel. For example, a null latency writes only 0, so no double is read for
            // it.
            return SourceLiveConfig(
                targetLatency = if (parcel.readInt() == 0) null else parcel.readDouble(),
                catchupConfig = TargetSynchronizationConfig.CREATOR.createFromParcel(parcel),
                fallbackConfig = TargetSynchronizationConfig.CREATOR.createFromParcel(parcel),
                minTimeShiftBufferDepth = parcel.readDouble(),
            )
        }

        override fun newArray(size: Int): Array<SourceLiveConfig?> {
            return arrayOfNulls(size)
        }
    }
}
