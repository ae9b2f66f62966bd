/*
 * Internal default web UI config, built with WebUi's no-argument constructor.
 */
@file:JvmName("UiConfigKt")

package com.bitmovin.player.api.ui

internal val DEFAULT_WEB_UI = UiConfig.WebUi()
