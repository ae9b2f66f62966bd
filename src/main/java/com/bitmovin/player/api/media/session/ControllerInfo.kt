package com.bitmovin.player.api.media.session

/**
 * Holds only the controller version, copied from the Media3 controller by ControllerInfoAdapter.
 */
interface ControllerInfo {
    /**
     * The library version used by the controller.
     */
    val libraryVersion: Int
}
