package com.bitmovin.player.api.advertising.vast

/**
 * Interface to select a [MediaFile] between a list of candidates.
 *
 * Request to this interface will hand over the available candidates as list of [MediaFile]s as well as the default
 * suggestion that was selected by the player.
 */
public fun interface OnSelectAdQuality {
    /**
     * Hands over a list of available [MediaFile]s and the default suggestion that was selected by the player.
     *
     * The method is expected to return a selected file.
     *
     * @param context [AdQualitySelectionContext] providing information about currently available
     * media files.
     * @return The selected adaptation.
     */
    public fun selectAdQuality(context: AdQualitySelectionContext): MediaFile
}
