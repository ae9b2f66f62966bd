/*
 * Parcelable container for a podcast list plus optional geolocation and highlighted sections, with
 * JSON keys given to Gson.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import kotlinx.android.parcel.Parcelize

@Parcelize
class Podcasts(
    @Expose @SerializedName("podcasts") var podcasts: ArrayList<Podcast>? = ArrayList(),
    @Expose@SerializedName("geoloc_module") val geolocModul: GeolocModule?= null,
    @Expose@SerializedName("podcasts_highlighted") var highlightedPodcasts: HighlightedPodcasts?= null
) : Parcelable
