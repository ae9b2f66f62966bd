package com.bitmovin.player.api.advertising.vast

/**
 * Object that represents the basic properties of a MediaFile element of a VAST response.
 *
 * @property url The source URL.
 * @property type The MIME type.
 * @property width The width of the adaptation.
 * @property height The height of the adaptation.
 * @property bitrate The bitrate of the adaptation.
 * @property delivery The selected delivery type.
 * @property minBitrate The minimum bitrate value of the file.
 * @property maxBitrate The maximum bitrate value of the file.
 * @property scalable The specified scalable value for this file.
 * @property maintainAspectRatio Specified maintainAspectRatio value for this file.
 * @property mediaType The specified mediaType string.
 * @property codec The codec string.
 * @property fileSize The file size.
 */
@ConsistentCopyVisibility
public data class MediaFile internal constructor(
    val url: String,
    val delivery: MediaFileDeliveryType,
    val type: String,
    val width: Int,
    val height: Int,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
    val scalable: Boolean?,
    val maintainAspectRatio: Boolean?,
    val mediaType: String?,
    val codec: String?,
    val fileSize: Long?,
)
