/*
 * Describes a web radio genre with a name, an optional image and the wall request it links to,
 * filled by Gson and passed as a Parcelable. writeToParcel and CREATOR.createFromParcel handle the
 * same fields in the same order, with the type stored by enum name and the wall request left to
 * WallRequest's own parceling.
 */
package fr.zenrevan.nrjnetwork.model

import android.os.Parcel
import android.os.Parcelable

import fr.zenrevan.nrjnetwork.model.meta.IncludedContent

import com.google.gson.annotations.SerializedName

data class WebRadioGenre (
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
		val CREATOR = object : Parcelable.Creator<WebRadioGenre> {
			override fun createFromParcel(parcel: Parcel): WebRadioGenre {
				val type = ContentType.valueOf(parcel.readString()!!)
				val id = parcel.readInt()
				// name is declared non-null, so !! throws if the parcel holds null here.
				val name = parcel.readString()!!
				val image = parcel.readString()
				val wallRequest = WallRequest.CREATOR.createFromParcel(parcel)
				return WebRadioGenre(
					type, id, name, image, wallRequest,
				)
			}

			override fun newArray(i: Int): Array<WebRadioGenre?> {
				return arrayOfNulls(i)
			}
		}
	}
}
