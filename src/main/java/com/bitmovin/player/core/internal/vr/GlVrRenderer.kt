/*
 * A VR renderer that is also a GLSurfaceView renderer. Callers set a mutable player and an
 * optional callback that receives a SurfaceTexture, and call release to end it.
 */
package com.bitmovin.player.core.internal.vr

import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.vr.VrRenderer
import com.bitmovin.player.core.internal.InternalBitmovinApi

@InternalBitmovinApi
interface GlVrRenderer : VrRenderer, GLSurfaceView.Renderer {
    fun interface RenderListener {
        fun onSurfaceCreated(texture: SurfaceTexture)
    }

    var renderListener: RenderListener?
    var player: Player?

    fun release()
}
