/*
 * Parcelable pair of nullable positions, one highlighted and one for a list.
 */
package fr.synonia.nrj.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GeolocModule(
        var highlighted_position: Int?,
        var list_position: Int?
) : Parcelable
