/*
 * Holds the network engine for source requests, with a builder and Parcelable support. The engine
 * itself is not serialized. Writing emits only a marker int, and reading consumes that int and
 * returns a config with the default HttpURLConnection engine, so any chosen engine comes back as
 * the default after parcelling.
 */
package com.bitmovin.player.api.source

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration parameters for requests defined in the source.
 */
data class SourceNetworkConfig(
    val engine: NetworkEngine = NetworkEngine.HttpURLConnection(),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The single marker int keeps the write side matched to the one readInt in
        // createFromParcel.
        writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceNetworkConfig> = Creator()
    }

    class Builder {
        private var engine: NetworkEngine = NetworkEngine.HttpURLConnection()

        fun setEngine(engine: NetworkEngine) = apply {
            this.engine = engine
        }

        fun build() = SourceNetworkConfig(engine = this.engine)
    }

    class Creator : Parcelable.Creator<SourceNetworkConfig> {
        override fun createFromParcel(parcel: Parcel): SourceNetworkConfig {
            // The engine is not parcelled; the default engine is restored
            parcel.readInt()
            return SourceNetworkConfig()
        }

        override fun newArray(size: Int): Array<SourceNetworkConfig?> = arrayOfNulls(size)
    }
}
