/*
 * A named, typed group of Content items, which @Parcelize makes passable between Android
 * components.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WazeGroup(
        val contents: List<Content>,
        val groupeName: String,
        val type: String
) : Parcelable
