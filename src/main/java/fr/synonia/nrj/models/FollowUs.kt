/*
 * Holds the follow-us block that Gson maps from JSON keys such as "gplus", with one optional
 * SocialNetwork per service, and is Parcelable so it can be passed between Android components. The
 * has methods tell callers which services carry enough data to be used.
 */
package fr.synonia.nrj.models

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FollowUs(@Expose
                         @SerializedName("label")
                                var label: String? = null,
                         @Expose
                         @SerializedName("facebook")
                                var facebook: SocialNetwork? = null,
                         @Expose
                         @SerializedName("twitter")
                                var twitter: SocialNetwork? = null,
                         @Expose
                         @SerializedName("instagram")
                                var instagram: SocialNetwork? = null,
                         @Expose
                         @SerializedName("gplus")
                                var googlePlus: SocialNetwork? = null,
                         @Expose
                         @SerializedName("snapchat")
                                var snapchat: SocialNetwork? = null) : Parcelable {

    /**
     * A null network, a null id or an empty id all give false; only a non-empty id counts.
     */
    fun hasFacebook(): Boolean {
        return (facebook?.id?.isNotEmpty()) ?: false
    }
    /**
     * Twitter alone needs both url and id to be non-empty; the == true comparisons turn any null
     * into false.
     */
    fun hasTwitter(): Boolean {
        return (twitter?.url?.isNotEmpty() == true && twitter?.id?.isNotEmpty() == true)
    }

    fun hasInstagram(): Boolean {
        return (instagram?.id?.isNotEmpty()) ?: false
    }
    /**
     * Google+ and Snapchat test url rather than id.
     */
    fun hasGooglePlus(): Boolean {
        return (googlePlus?.url?.isNotEmpty()) ?: false
    }
    fun hasSnapChat(): Boolean {
        return (snapchat?.url?.isNotEmpty()) ?: false
    }

}
