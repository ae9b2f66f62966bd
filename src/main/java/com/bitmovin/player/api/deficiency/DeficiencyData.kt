package com.bitmovin.player.api.deficiency

import com.bitmovin.player.api.network.HttpResponse

/**
 * Additional information about a 'DeficiencyEvent'.
 */
sealed interface DeficiencyData {

    /**
     * Contains the 'Throwable' that caused the 'DeficiencyEvent'.
     */
    public interface Throwable : DeficiencyData {
        /**
         * Fully qualified because the nested interface name Throwable shadows kotlin.Throwable
         * here.
         */
        val cause: java.lang.Throwable
    }

    /**
     * Contains the information about a network error related to the 'DeficiencyEvent'.
     */
    public interface Network : DeficiencyData {
        val httpResponse: HttpResponse
    }
}
