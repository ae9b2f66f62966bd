package fr.zenrevan.nrjnetwork.model

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Representation of a section listing web radio genres.
 *
 * @property sectionType - type of section
 * @property contentItems - list of web radio genres
 * @property sectionTitle - a title of section
 * @property sectionListLayout - a list layout of section
 * @property sectionItemsLimit - the number of items of the section
 * @property sectionCrossAxisCount - cross axis count of section
 */
@Parcelize
data class SectionWebRadioGenreList(
    @SerializedName("section_type")
    override val sectionType : SectionType,
    @SerializedName("content_items")
    override val contentItems: List<WebRadioGenre>,
    @SerializedName("section_items_limit")
    override val sectionItemsLimit : Int?,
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
) : AbstractSectionList<WebRadioGenre>(
    sectionType,
    contentItems,
    sectionItemsLimit,
    sectionListLayout,
    sectionTitle,
    sectionCrossAxisCount,
    wallColumnsCount,
    analyticId,
    wallConfiguration,
)
