/*
 * Wraps the HLS interstitials settings in a Parcelable data class, which defaults to a fresh
 * InterstitialsConfig().
 */
package com.bitmovin.player.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.bitmovin.player.api.advertising.interstitials.InterstitialsConfig

@Parcelize
data class HlsConfig(
    val interstitialsConfig: InterstitialsConfig = InterstitialsConfig(),
) : Parcelable
