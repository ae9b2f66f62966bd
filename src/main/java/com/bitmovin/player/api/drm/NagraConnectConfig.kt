package com.bitmovin.player.api.drm

import android.os.Parcel
import android.os.Parcelable

import Oi.d0_2

import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.core.L.h_2
import com.bitmovin.player.offline.service.e_2

import java.util.UUID

/**
 * Nagra Connect related configuration to be used with the [SourceConfig].
 *
 * @property licenseUrl A URL to a DRM server used to obtain licenses from.
 * @property operatorVault Nagra Operator Vault Name.
 * @property prepareMessageCallback Callback for pre-processing requests towards Nagra Connect servers. Use this callback
 * for example to generate and append an authentication token to the request.
 * @property prepareLicenseCallback Callback for pre-processing requests towards license servers. Use this callback
 * for example to generate and append an authentication token to the request.
 * @property httpHeaders Optional HTTP headers to be included in the license server request as a key value map.
 * @property shouldKeepDrmSessionsAlive Whether the player should keep DRM sessions alive while pausing or backgrounding
 * the application.
 */
class NagraConnectConfig : DrmConfig {
    /**
     * Always non-null, unlike the callbacks; the parcel constructor throws if the string is
     * missing.
     */
    val operatorVault: String
    val prepareMessageCallback: PrepareMessageCallback?
    val prepareLicenseCallback: PrepareLicenseCallback?

    constructor(
        licenseUrl: String,
        operatorVault: String,
        prepareMessageCallback: PrepareMessageCallback? = defaultPrepareMessageCallback,
        prepareLicenseCallback: PrepareLicenseCallback? = defaultPrepareLicenseCallback,
        httpHeaders: Map<String, String>? = defaultHttpHeaders,
        shouldKeepDrmSessionsAlive: Boolean = false,
    ) : super(
        licenseUrl = licenseUrl,
        uuid = UUID,
        httpHeaders = httpHeaders?.let { d0_2.R0(it) },
        shouldKeepDrmSessionsAlive = shouldKeepDrmSessionsAlive,
    ) {
        // By now the superclass holds the companion UUID and the headers passed through d0_2.R0,
        // or null when none were given.
        this.operatorVault = operatorVault
        this.prepareMessageCallback = prepareMessageCallback
        this.prepareLicenseCallback = prepareLicenseCallback
    }

    /**
     * Builder for [NagraConnectConfig]
     */
    class Builder {
        /**
         * These use the same file-level defaults as the constructor, so an unset builder and the
         * constructor defaults agree.
         */
        private var prepareMessageCallback: PrepareMessageCallback? = defaultPrepareMessageCallback
        private var prepareLicenseCallback: PrepareLicenseCallback? = defaultPrepareLicenseCallback
        private var httpHeaders: Map<String, String>? = defaultHttpHeaders
        private var shouldKeepDrmSessionsAlive: Boolean = false

        /**
         * Set a [PrepareMessageCallback] for pre-processing requests towards Nagra DRM servers.
         * Use this callback for example to generate and append an authentication token to the request.
         * @param prepareMessageCallback
         */
        fun setPrepareMessageCallback(prepareMessageCallback: PrepareMessageCallback?) = apply {
            this.prepareMessageCallback = prepareMessageCallback
        }

        /**
         * Set a [PrepareLicenseCallback] for pre-processing requests towards license servers.
         * Use this callback for example to generate and append an authentication token to the request.
         * @param prepareLicenseCallback
         */
        fun setPrepareLicenseCallback(prepareLicenseCallback: PrepareLicenseCallback?) = apply {
            this.prepareLicenseCallback = prepareLicenseCallback
        }

        /**
         * Sets a key value map of [String] headers to be included in the license server request.
         * @param httpHeaders
         */
        fun setHttpHeaders(httpHeaders: Map<String, String>?) = apply {
            this.httpHeaders = httpHeaders
        }

        /**
         * Whether the player should keep DRM sessions alive while pausing or backgrounding the application.
         * @param shouldKeepDrmSessionsAlive
         */
        fun setShouldKeepDrmSessionsAlive(shouldKeepDrmSessionsAlive: Boolean) = apply {
            this.shouldKeepDrmSessionsAlive = shouldKeepDrmSessionsAlive
        }

        /**
         * Builds a [NagraConnectConfig] with the provided license URL and operator vault.
         *
         * @param licenseUrl A URL to a DRM server used to obtain licenses from.
         * @param operatorVault Nagra Operator Vault Name.
         */
        fun build(licenseUrl: String, operatorVault: String) = NagraConnectConfig(
            licenseUrl,
            operatorVault,
            prepareMessageCallback,
            prepareLicenseCallback,
            httpHeaders,
            shouldKeepDrmSessionsAlive,
        )
    }

    override fun toString(): String =
        "NagraConnectConfig(licenseUrl=$licenseUrl, httpHeaders=$httpHeaders, " +
            "isLicenseRenewable=$isLicenseRenewable, shouldKeepDrmSessionsAlive=$shouldKeepDrmSessionsAlive, " +
            "operatorVault='$operatorVault', prepareMessageCallback=$prepareMessageCallback, " +
            "prepareLicenseCallback=$prepareLicenseCallback)"

    /**
     * Reads in the exact order writeToParcel writes: superclass fields, operator vault, license
     * callback, then message callback.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        operatorVault = parcel.readString()
            ?: throw IllegalStateException("Could not get operator vault from parcel.")
        // A callback written as null comes back null, and as? also yields null when the stored
        // object is of another type.
        prepareLicenseCallback = (
            if (EnvironmentUtil.getBuildSdkInt() >= 33) {
                e_2.n(parcel, PrepareLicenseCallback::class.java.classLoader) as Parcelable?
            } else {
                parcel.readParcelable<Parcelable>(PrepareLicenseCallback::class.java.classLoader)
            }
            ) as? PrepareLicenseCallback
        prepareMessageCallback = (
            if (EnvironmentUtil.getBuildSdkInt() >= 33) {
                e_2.n(parcel, PrepareMessageCallback::class.java.classLoader) as Parcelable?
            } else {
                parcel.readParcelable<Parcelable>(PrepareMessageCallback::class.java.classLoader)
            }
            ) as? PrepareMessageCallback
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(operatorVault)
        // Only a callback that also implements Parcelable survives parceling; any other is written
        // as null.
        parcel.writeParcelable((prepareLicenseCallback as? PrepareLicenseCallback) as? Parcelable, flags)
        parcel.writeParcelable((prepareMessageCallback as? PrepareMessageCallback) as? Parcelable, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NagraConnectConfig> {
            override fun createFromParcel(parcel: Parcel): NagraConnectConfig {
                return NagraConnectConfig(parcel)
            }

            override fun newArray(size: Int): Array<NagraConnectConfig?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * One scheme UUID shared by every instance and passed to DrmConfig on construction.
         */
        @JvmField
        val UUID: UUID = h_2.a()
    }
}
