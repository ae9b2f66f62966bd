/*
 * Describes one social network entry and is Parcelable, so instances can be passed between Android
 * components.
 */
package fr.synonia.nrj.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property is nullable and defaults to null, so an instance can be built with no arguments.
 */
@Parcelize
data class SocialNetwork(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("url")
    var url: String? = null,
    @Expose
    @SerializedName("picture")
    var picture: String? = null
) : Parcelable
