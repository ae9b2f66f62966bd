/*
 * Chooses the HTTP stack: HttpURLConnection with a redirect flag, or a given Cronet engine.
 */
package com.bitmovin.player.api.source

import org.chromium.net.CronetEngine

sealed interface NetworkEngine {
    data class HttpURLConnection(
        val allowCrossProtocolRedirects: Boolean = false,
    ) : NetworkEngine {
        /**
         * The bare type name also acts as an engine value.
         */
        companion object : NetworkEngine
    }

    data class Cronet(val cronetEngine: CronetEngine) : NetworkEngine
}
