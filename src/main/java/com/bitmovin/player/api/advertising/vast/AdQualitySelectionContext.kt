package com.bitmovin.player.api.advertising.vast

/**
 * This object carries a list of available [MediaFile]s and the default suggested file selected by the player.
 *
 * @param available A list with all available adaptation [MediaFile]s
 * @param suggested The file suggested by the player's default selection logic.
 * @param bitrateEstimate Total estimated available bandwidth.
 */
public data class AdQualitySelectionContext(val available: List<MediaFile>, val suggested: MediaFile, val bitrateEstimate: Long)
