/*
 * Holds one global, mutable logging flag, off by default, readable from Java as a static.
 */
package com.bitmovin.player.api

object DebugConfig {
    @JvmStatic
    var isLoggingEnabled: Boolean = false
}
