/*
 * Describes one subscription read from JSON. SerializedName maps snake_case keys onto camelCase
 * properties, and unannotated fields keep their own names.
 */
package fr.synonia.auth.network.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can be passed in Bundles or Intents.
 */
@Parcelize
data class APISubscription(
        val id: Int,
        @SerializedName("id_site") val idSite: Int,
        val title: String,
        val description: String,
        @SerializedName("logo_img") val logoImg: String,
        @SerializedName("visual_img") val visualImg: String,
        @SerializedName("is_active") val isActive: Boolean,
        val label: String,
        val recurrence: String
) : Parcelable
