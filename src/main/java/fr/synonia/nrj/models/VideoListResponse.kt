/*
 * Gson fills videos from the JSON "list" array, and @Parcelize lets the whole list travel inside
 * an Intent or Bundle.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoListResponse (

        @Expose
        @SerializedName("list") var videos: ArrayList<Video>

): Parcelable
