/*
 * Describes a video highlight section, mapped from JSON by Gson using the serialized field names,
 * and made Parcelable through kotlinx parcelize.
 */
package fr.zenrevan.nrjnetwork.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import fr.zenrevan.nrjnetwork.api.Resolvable
import fr.zenrevan.nrjnetwork.model.meta.IncludedContent
import fr.zenrevan.nrjnetwork.model.meta.SectionContent

import kotlinx.parcelize.Parcelize

@Parcelize
data class SectionVideoHighlight(
    @field:SerializedName("section_type")
    override val sectionType: SectionType,
    @field:SerializedName("section_title")
    val sectionTitle: String,
    val video: Video,
    @field:SerializedName("analytic_id")
    val analyticId: String? = null,
) : SectionContent(sectionType), Parcelable, Resolvable {

    /**
     * Resolving is a no-op: nothing in this section is looked up in the parent's included list.
     */
    override fun resolve(parentIncluded: List<IncludedContent>) {}
}
