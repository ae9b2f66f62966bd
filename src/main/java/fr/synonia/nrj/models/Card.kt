/*
 * Card holds one card deserialized by Gson from JSON keys such as url_webview and image_url_hd,
 * and it is Parcelable so it can be passed between Android components. The type string is the only
 * input to both the computed action and the fallback title, so both when blocks need the same
 * change when a type is added. Parcelling is positional: writeToParcel and the Parcel constructor
 * must handle the same seven fields in the same order.
 */
package fr.synonia.nrj.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import fr.synonia.nrj.R

data class Card(
        @Expose
        @SerializedName("type")
        var type: String,

        @Expose
        @SerializedName("url_webview")
        var url: String,

        @Expose
        @SerializedName("title")
        var title: String,

        @Expose
        @SerializedName("image_url")
        var imageUrl: String? = null,

        @Expose
        @SerializedName("image_url_hd")
        var imageHDUrl: String? = null,

        @Expose
        @SerializedName("live")
        var live: Boolean = false,

        @Expose
        @SerializedName("color")
        var color: String? = null): Parcelable {
    /**
     * Target of a card as resolved by action; ERROR marks a type that no rule recognises.
     */
    enum class Action { SUGGESTIONS, FAVORITES, VIDEOS, PODCASTS, LIVE, ALL_RADIOS, PODCASTDETAIL, WEBVIEW, ALARM, MIXTAPE, FREQ, APPS, SETTINGS, ERROR, ONE_VIDEO }

    /**
     * Rebuilds a Card by reading the fields in exactly the order writeToParcel wrote them; live
     * comes back from a single byte, and any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString())

    /**
     * Android finds this object by the CREATOR name to rebuild Cards from a Parcel and to size
     * arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<Card> {
        override fun createFromParcel(parcel: Parcel): Card {
            return Card(parcel)
        }
        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Keeps a non-empty title; otherwise it picks a localized label from type. For apps and frec
     * the label is formatted with the app name, so an empty title with type frec gives
     * drawer_item_frequencies filled with app_name. Webview and unknown types give an empty
     * string.
     */
    fun generateIfEmptyTitle(context: Context): String {
        return if (this.title.isNotEmpty())
            this.title
        else {
            when (type) {
                "suggestions" -> context.getString(R.string.suggestions_tab_title)
                "favoris" -> context.getString(R.string.favorites_tab_title)
                "mixtapes" -> context.getString(R.string.mixtapes_title)
                "radios" -> context.getString(R.string.all_radios)
                "videos" -> context.getString(R.string.setting_video_title)
                "apps" -> String.format(context.getString(R.string.drawer_item_applications),context.getString(R.string.app_name))
                "frec" -> String.format(context.getString(R.string.drawer_item_frequencies),context.getString(R.string.app_name))
                "live" -> context.getString(R.string.live_title)
                "alarm" -> context.getString(R.string.drawer_item_alarm)
                "podcasts" -> context.getString(R.string.drawer_item_podcast)
                "webview" -> ""
                "settings" -> context.getString(R.string.drawer_item_settings)
                else -> ""
            }
        }
    }

    /**
     * Recomputed on every read. Exact names are checked first, so podcasts maps to PODCASTS. A
     * type that only contains podcasts_, such as podcasts_12, maps to PODCASTDETAIL, one
     * containing one_video_ maps to ONE_VIDEO, and anything else maps to ERROR.
     */
    val action: Action get() {
        return when (type) {
            "suggestions" -> Action.SUGGESTIONS
            "favoris" -> Action.FAVORITES
            "mixtapes" -> Action.MIXTAPE
            "radios" -> Action.ALL_RADIOS
            "videos" -> Action.VIDEOS
            "apps" -> Action.APPS
            "frec" -> Action.FREQ
            "live" -> Action.LIVE
            "alarm" -> Action.ALARM
            "podcasts" -> Action.PODCASTS
            "webview" -> Action.WEBVIEW
            "settings" -> Action.SETTINGS
            else -> if (type.contains("podcasts_")) Action.PODCASTDETAIL else if (type.contains("one_video_")) Action.ONE_VIDEO else Action.ERROR
        }
    }

    /**
     * Writes the seven fields in the order the Parcel constructor reads them, with live stored as
     * a 1 or 0 byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString( url)
        parcel.writeString( title)
        parcel.writeString( imageUrl)
        parcel.writeString( imageHDUrl)
        parcel.writeByte(if (live) 1.toByte() else 0.toByte())
        parcel.writeString( color)
    }

    override fun describeContents(): Int {
        return 0
    }
}
