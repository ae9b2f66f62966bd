/*
 * Describes a web radio mood with a name, an optional image and the wall request it opens, filled
 * by Gson and parcelled both alone and as each item of SectionWebRadioMoodList. Fields are written
 * and read in one fixed order: type by enum name, then id, name, image, and the WallRequest
 * through its own writeToParcel and CREATOR.
 */
package fr.zenrevan.nrjnetwork.model

import android.os.Parcel
import android.os.Parcelable

import fr.zenrevan.nrjnetwork.model.meta.IncludedContent

import com.google.gson.annotations.SerializedName

data class WebRadioMood (
	override val type: ContentType,
	override val id: Int,
	val name: String,
	val image: String?,
	@SerializedName("wall_request")
	val wallRequest: WallRequest,
) : IncludedContent(type, id), Parcelable {
	override fun describeContents(): Int {
		return 0
	}
	override fun writeToParcel(out: Parcel, i: Int) {
		out.writeString(type.name)
		out.writeInt(id)
		out.writeString(name)
		out.writeString(image)
		wallRequest.writeToParcel(out, i)
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<WebRadioMood> {
			override fun createFromParcel(parcel: Parcel): WebRadioMood {
				// valueOf throws if the name read matches no ContentType constant.
				val type = ContentType.valueOf(parcel.readString()!!)
				val id = parcel.readInt()
				val name = parcel.readString()!!
				val image = parcel.readString()
				val wallRequest = WallRequest.CREATOR.createFromParcel(parcel)
				return WebRadioMood(
					type, id, name, image, wallRequest,
				)
			}

			override fun newArray(i: Int): Array<WebRadioMood?> {
				return arrayOfNulls(i)
			}
		}
	}
}
