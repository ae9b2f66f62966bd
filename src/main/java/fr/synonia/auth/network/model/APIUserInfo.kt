/*
 * Carries a user's personal details, read from snake_case JSON keys and Parcelable so they can be
 * passed along with APIUser.
 */
package fr.synonia.auth.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class APIUserInfo(
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    val birthday: String?,
    val address: String?,
    @SerializedName("postal_code") val postalCode: String?,
    val city: String?,
    val phone: String?,
    val civility: Int,
    @SerializedName("country_name") val countryName: String?
) : Parcelable
