package com.bitmovin.player.api

/**
 * ForceReuseVideoCodecReason defines the reason why the video codec should be reused and not recreated on a specific configuration change.
 */
enum class ForceReuseVideoCodecReason {
    /**
     * The color info configurations are not compatible.
     */
    ColorInfoMismatch,

    /**
     * The old video codec has bigger maximum input size.
     */
    MaxInputSizeExceeded,

    /**
     * The old video codec has higher maximum output resolution.
     */
    MaxResolutionExceeded
}
