/*
 * Holds a user record that Gson reads from JSON, with snake_case keys mapped by @SerializedName.
 * @Parcelize makes it Parcelable, so it can be passed with its nested info and subscriptions.
 */
package fr.synonia.auth.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
data class APIUser(
    val id: Int,
    val username: String?,
    val email: String?,
    @SerializedName("email_crypt") val emailCrypt: String?,
    val enabled: Boolean,
    val salt: String?,
    val password: String?,
    @SerializedName("confirmation_token") val confirmationToken: String?,
    @SerializedName("password_requested_at") val passwordRequestedAt: Date?,
    @SerializedName("api_token") val apiToken: String?,
    @SerializedName("infos") var info: APIUserInfo,
    @SerializedName("user_subscriptions") var userSubscriptions: List<APIUserSubscription>
) : Parcelable
