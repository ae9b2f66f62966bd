/*
 * Two surface kinds, SurfaceView and TextureView, as plain enum constants.
 */
package com.bitmovin.player.api.ui

public enum class SurfaceType {
    SurfaceView, TextureView
}
