/*
 * Holds a section of mood web radios that Gson fills from the JSON keys given in @SerializedName
 * and that Android can pass between components as a Parcelable. writeToParcel writes the fields in
 * a fixed order and CREATOR.createFromParcel reads them back in that same order, so the two must
 * always change together. Enums travel by their name, nested models through their own
 * writeToParcel and CREATOR, and nullable values other than strings behind a 0/1 presence flag.
 */
package fr.zenrevan.nrjnetwork.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SectionWebRadioMoodList (
	@SerializedName("section_type")
	override val sectionType: SectionType,
	@SerializedName("content_items")
	override val contentItems: List<WebRadioMood>,
	@SerializedName("section_items_limit")
	override val sectionItemsLimit: Int?,
	@SerializedName("section_list_layout")
	override val sectionListLayout: SectionListLayout,
	@SerializedName("section_title")
	override val sectionTitle: String?,
	@SerializedName("section_cross_axis_count")
	override val sectionCrossAxisCount: LayoutItemsCount,
	@SerializedName("wall_columns_count")
	override val wallColumnsCount: LayoutItemsCount?,
	@SerializedName("analytic_id")
	override val analyticId: String?,
	@SerializedName("wall_configuration")
	override val wallConfiguration: WallConfiguration?,
) : AbstractSectionList<WebRadioMood>(sectionType, contentItems, sectionItemsLimit, sectionListLayout, sectionTitle, sectionCrossAxisCount, wallColumnsCount, analyticId, wallConfiguration), Parcelable {
	override fun describeContents(): Int {
		return 0
	}
	override fun writeToParcel(out: Parcel, i: Int) {
		out.writeString(sectionType.name)
		// The count goes first so the reader knows how many WebRadioMood records follow; an empty
		// list writes just 0 and no items.
		out.writeInt(contentItems.size)
		contentItems.forEach { it.writeToParcel(out, i) }
		// Presence flag: a limit of 12 writes 1 then 12, while null writes only 0, which
		// createFromParcel turns back into null.
		if (sectionItemsLimit == null)
			out.writeInt(0)
		else {
			out.writeInt(1)
			out.writeInt(sectionItemsLimit)
		}
		out.writeString(sectionListLayout.name)
		// Nullable strings need no flag, since Parcel writes and reads a null string itself.
		out.writeString(sectionTitle)
		sectionCrossAxisCount.writeToParcel(out, i)
		if (wallColumnsCount == null)
			out.writeInt(0)
		else {
			out.writeInt(1)
			wallColumnsCount.writeToParcel(out, i)
		}
		out.writeString(analyticId)
		if (wallConfiguration == null)
			out.writeInt(0)
		else {
			out.writeInt(1)
			wallConfiguration.writeToParcel(out, i)
		}
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SectionWebRadioMoodList> {
			override fun createFromParcel(parcel: Parcel): SectionWebRadioMoodList {
				// valueOf throws if the stored name matches no SectionType constant, and !! throws
				// if the string read is null.
				val sectionType = SectionType.valueOf(parcel.readString()!!)
				val contentItemsSize = parcel.readInt()
				val contentItems = ArrayList<WebRadioMood>(contentItemsSize)
				for (index in 0 until contentItemsSize) {
					contentItems.add(WebRadioMood.CREATOR.createFromParcel(parcel))
				}
				// Any flag other than 0 counts as present, so the following int is read as the
				// limit.
				val sectionItemsLimit = when (parcel.readInt()) {
					0 -> null
					else -> parcel.readInt()
				}
				val sectionListLayout = SectionListLayout.valueOf(parcel.readString()!!)
				val sectionTitle = parcel.readString()
				val sectionCrossAxisCount = LayoutItemsCount.CREATOR.createFromParcel(parcel)
				val wallColumnsCount = when (parcel.readInt()) {
					0 -> null
					else -> LayoutItemsCount.CREATOR.createFromParcel(parcel)
				}
				val analyticId = parcel.readString()
				val wallConfiguration = when (parcel.readInt()) {
					0 -> null
					else -> WallConfiguration.CREATOR.createFromParcel(parcel)
				}
				return SectionWebRadioMoodList(
					sectionType, contentItems, sectionItemsLimit, sectionListLayout, sectionTitle, sectionCrossAxisCount, wallColumnsCount, analyticId, wallConfiguration,
				)
			}

			override fun newArray(i: Int): Array<SectionWebRadioMoodList?> {
				return arrayOfNulls(i)
			}
		}
	}
}
