package com.bitmovin.player.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration options for handling media loading errors and attempting fallback strategies.
 * This sealed interface distinguishes between framework-handled and custom-handled fallbacks.
 */
sealed interface LoadErrorFallbackConfig : Parcelable {

    /**
     * Framework-handled fallback based on specific HTTP status codes.
     *
     * @property statusCodes List of HTTP status codes that should trigger the fallback mechanism
     */
    @Parcelize
    data class HttpStatusCode(
        val statusCodes: List<Int>,
    ) : LoadErrorFallbackConfig

    /**
     * Custom-handled fallback through a callback function.
     */
    @Parcelize
    data class Custom(val callback: Function1<*, *>) : LoadErrorFallbackConfig
}
