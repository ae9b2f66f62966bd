/*
 * Parcelable record pairing an integer id with Android and iOS flags.
 */
package fr.synonia.nrj.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Content(val android: Boolean, val id: Int, val ios: Boolean): Parcelable
