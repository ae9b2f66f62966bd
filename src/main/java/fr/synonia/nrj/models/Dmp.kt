package fr.synonia.nrj.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Audience-measurement labels of a radio, mixtape, episode or video, sent with the analytics hits.
 */
@Parcelize
data class Dmp(var dmp_brand_name: String? = null, var dmp_content_type: String? = null) : Parcelable
