package com.bitmovin.player.api.drm

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.media3.common.C
import com.bitmovin.player.base.internal.util.EnvironmentUtil

import java.util.UUID

/**
 * Shared defaults used both by the primary constructor's default arguments and by the Builder's
 * initial field values, so both ways of creating a config start from the same settings.
 */
internal val defaultHttpHeaders: Map<String, String>? = null
internal val defaultPrepareLicenseCallback: PrepareLicenseCallback? = null
internal val defaultPrepareMessageCallback: PrepareMessageCallback? = null
private const val defaultShouldKeepDrmSessionsAlive = false

/**
 * A DRM configuration tied to the PlayReady UUID from the companion object, adding two optional
 * callbacks on top of what the DrmConfig superclass carries.
 */
class PlayReadyConfig : DrmConfig {
    val prepareMessageCallback: PrepareMessageCallback?
    val prepareLicenseCallback: PrepareLicenseCallback?

    private constructor(parcel: Parcel) : super(parcel) {
        // API 33+ offers the typed read, older versions only the untyped one
        val messageCallbackClassLoader = PrepareMessageCallback::class.java.classLoader
        val messageCallbackParcelable: Parcelable? = if (EnvironmentUtil.getBuildSdkInt() >= 33)
            parcel.readParcelable(messageCallbackClassLoader, Parcelable::class.java)
        else
            parcel.readParcelable(messageCallbackClassLoader)
        // The safe cast turns a null parcel entry, or a value that is not a
        // PrepareMessageCallback, into null instead of throwing.
        prepareMessageCallback = messageCallbackParcelable as? PrepareMessageCallback

        val licenseCallbackClassLoader = PrepareLicenseCallback::class.java.classLoader
        val licenseCallbackParcelable: Parcelable? = if (EnvironmentUtil.getBuildSdkInt() >= 33)
            parcel.readParcelable(licenseCallbackClassLoader, Parcelable::class.java)
        else
            parcel.readParcelable(licenseCallbackClassLoader)
        // Same handling for the license callback: it must be read after the message callback,
        // matching the write order in writeToParcel.
        prepareLicenseCallback = licenseCallbackParcelable as? PrepareLicenseCallback
    }

    constructor(
        licenseUrl: String?,
        prepareMessageCallback: PrepareMessageCallback? = defaultPrepareMessageCallback,
        prepareLicenseCallback: PrepareLicenseCallback? = defaultPrepareLicenseCallback,
        httpHeaders: Map<String, String>? = defaultHttpHeaders,
        shouldKeepDrmSessionsAlive: Boolean = defaultShouldKeepDrmSessionsAlive,
    ) : super(licenseUrl, UUID) {
        this.prepareMessageCallback = prepareMessageCallback
        this.prepareLicenseCallback = prepareLicenseCallback
        // toMutableMap copies the map, so later changes to the caller's map do not reach this
        // config; a null map stays null.
        this.httpHeaders = httpHeaders?.toMutableMap()
        this.keepDrmSessionsAlive = shouldKeepDrmSessionsAlive
    }

    /**
     * Writes the superclass fields first, then both callbacks in the order the parcel constructor
     * reads them; a callback that is not Parcelable is written as null and comes back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(prepareMessageCallback as? Parcelable, flags)
        dest.writeParcelable(prepareLicenseCallback as? Parcelable, flags)
    }

    /**
     * Collects settings through chained setters, each returning the same Builder; build can be
     * called more than once and creates a new config each time with the given license URL.
     */
    class Builder {
        private var prepareMessageCallback: PrepareMessageCallback? = defaultPrepareMessageCallback
        private var prepareLicenseCallback: PrepareLicenseCallback? = defaultPrepareLicenseCallback
        private var httpHeaders: Map<String, String>? = defaultHttpHeaders
        private var shouldKeepDrmSessionsAlive: Boolean = defaultShouldKeepDrmSessionsAlive

        fun setPrepareMessageCallback(prepareMessageCallback: PrepareMessageCallback?): Builder {
            this.prepareMessageCallback = prepareMessageCallback
            return this
        }

        fun setPrepareLicenseCallback(prepareLicenseCallback: PrepareLicenseCallback?): Builder {
            this.prepareLicenseCallback = prepareLicenseCallback
            return this
        }

        fun setHttpHeaders(httpHeaders: Map<String, String>?): Builder {
            this.httpHeaders = httpHeaders
            return this
        }

        fun setShouldKeepDrmSessionsAlive(shouldKeepDrmSessionsAlive: Boolean): Builder {
            this.shouldKeepDrmSessionsAlive = shouldKeepDrmSessionsAlive
            return this
        }

        fun build(licenseUrl: String?): PlayReadyConfig {
            return PlayReadyConfig(
                    licenseUrl,
                    prepareMessageCallback,
                    prepareLicenseCallback,
                    httpHeaders,
                    shouldKeepDrmSessionsAlive,
            )
        }
    }

    companion object {
        /**
         * Exposed as a plain field for Java callers and passed to the superclass by the public
         * constructor.
         */
        @JvmField
        val UUID: UUID = C.PLAYREADY_UUID

        /**
         * Android reads this field to recreate instances; createFromParcel goes through the
         * private parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlayReadyConfig> = object : Parcelable.Creator<PlayReadyConfig> {
            override fun createFromParcel(parcel: Parcel): PlayReadyConfig {
                return PlayReadyConfig(parcel)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<PlayReadyConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
