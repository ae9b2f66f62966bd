/*
 * Mutable, parcelable episode record whose properties all have defaults, so it can be built with
 * no arguments.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PodcastEpisode (

    var podcast:Podcast = Podcast(),
    @Expose var publicationDate:String? = "",
    @Expose var id:Int = 0,
    @Expose var duration:Long = 0,
    @Expose var title:String? = "",
    @Expose var thumbnail:String? = "",
    @Expose var url:String? = "",
    @Expose var dmp:Dmp? = null

) : Media(), Parcelable
