/*
 * Holds one video entry read by Gson, and @Parcelize generates the Parcelable code that lets it
 * pass between Android components.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Gson fills idProgram from the JSON key "id_prgram", so each property is matched by its
 * annotation value rather than by its own name.
 */
@Parcelize
data class Video (

    @SerializedName("id") var id: Int,
    @SerializedName("id_prgram") var idProgram: Int,
    @SerializedName("title") var title: String,
    @SerializedName("description") var description: String,
    @SerializedName("csa") var csa: Int,
    @SerializedName("genre") var genre: String,
    @SerializedName("thumbnail") var thumbnail: String,
    @SerializedName("url") var url: String,
    @SerializedName("source_origin") var sourceOrigin: String,
    @SerializedName("dmp") var dmp: Dmp
): Parcelable
