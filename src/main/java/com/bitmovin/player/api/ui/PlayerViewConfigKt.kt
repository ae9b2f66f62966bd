/*
 * Internal default PlayerViewConfig, built with its no-argument constructor.
 */
@file:JvmName("PlayerViewConfigKt")

package com.bitmovin.player.api.ui

internal val DEFAULT: PlayerViewConfig = PlayerViewConfig()
