/*
 * Default values shared by NagraConnectConfig's constructor and Builder, so both callbacks and the
 * header map start out as null.
 */
@file:JvmName("NagraConnectConfigKt")

package com.bitmovin.player.api.drm

internal val defaultPrepareMessageCallback: PrepareMessageCallback? = null

internal val defaultPrepareLicenseCallback: PrepareLicenseCallback? = null

internal val defaultHttpHeaders: Map<String, String>? = null

private val defaultShouldKeepDrmSessionsAlive = false
