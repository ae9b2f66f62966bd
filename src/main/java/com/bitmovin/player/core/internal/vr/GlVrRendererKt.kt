/*
 * Returns the GlVrRenderer built by DefaultGlVrRendererFactory's create method.
 */
@file:JvmName("GlVrRendererKt")

package com.bitmovin.player.core.internal.vr

import com.bitmovin.player.core.renderer.DefaultGlVrRendererFactory
import com.bitmovin.player.core.internal.InternalBitmovinApi

@InternalBitmovinApi
fun createDefaultGlRenderer(): GlVrRenderer = DefaultGlVrRendererFactory.create()
