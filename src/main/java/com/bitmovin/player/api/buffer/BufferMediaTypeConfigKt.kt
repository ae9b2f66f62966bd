/*
 * Default per-media-type buffer settings: a single instance built from constructor defaults and
 * returned on every access.
 */
@file:JvmName("BufferMediaTypeConfigKt")

package com.bitmovin.player.api.buffer

private val DEFAULT_MEDIA_TYPE_CONFIG = BufferMediaTypeConfig()

internal val BufferMediaTypeConfig.Companion.DEFAULT: BufferMediaTypeConfig
    get() = DEFAULT_MEDIA_TYPE_CONFIG
