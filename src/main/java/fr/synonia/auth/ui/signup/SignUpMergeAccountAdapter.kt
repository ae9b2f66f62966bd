/*
 * Shows brand accounts in a RecyclerView, one row per section of brands, with each row bound by
 * BrandsViewHolder. The brand list is regrouped into sections when the adapter is built and on
 * each updateData call, and the adapter is then told to redraw. Every row uses the same view type.
 */
package fr.synonia.auth.ui.signup

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.auth.network.model.APIBrand
import fr.synonia.auth.network.model.APIListBrand
import fr.synonia.auth.ui.signup.viewholder.BrandsViewHolder

class SignUpMergeAccountAdapter(listBrandImages: APIListBrand) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listBrand = listBrandImages
    /**
     * Every position reports VIEW_TYPE_BRANDS, and onCreateViewHolder builds a BrandsViewHolder
     * whatever type it receives.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_BRANDS
    }

    private val sections: MutableList<List<APIBrand>> = mutableListOf()

    init {
        splitSections()
        notifyDataSetChanged()
    }

    /**
     * Spreads the brands round-robin over sections of at most 4 items,
     * then slices the brand list into consecutive sections of those sizes.
     */
    private fun splitSections() {
        sections.clear()
        // With no brands, sections stays empty and the item count is 0.
        if (listBrand.listBrandAccount.isEmpty()) {
            return
        }
        // Section count is the size divided by 4, rounded up. For example, 5 brands give 2
        // sections; round-robin gives counts [3, 2]; slicing gives brands 0..2 and 3..4.
        val nbSection = (listBrand.listBrandAccount.size - 1) / 4 + 1
        val nbElPerSection: MutableList<Int> = mutableListOf()
        for (j in 0 until nbSection) {
            nbElPerSection.add(0)
        }

        var indexSection = 0
        listBrand.listBrandAccount.forEach { _ ->
            nbElPerSection[indexSection]++
            indexSection++
            if (indexSection == nbSection) {
                indexSection = 0
            }
        }

        indexSection = 0
        var iAccount = 0
        // Each section starts where the previous one ended, so the counts, which add up to the
        // list size, cover the list exactly once and in order.
        while (indexSection < nbSection) {
            sections.add(
                listBrand.listBrandAccount.subList(
                    iAccount,
                    nbElPerSection[indexSection] + iAccount
                )
            )
            iAccount += nbElPerSection[indexSection]
            indexSection++
        }
    }

    override fun getItemCount() = sections.size

    internal fun getSection(position: Int) = sections[position]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only BrandsViewHolder rows are bound.
        if (holder is BrandsViewHolder) {
            holder.bind(getSection(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            else -> BrandsViewHolder(parent)
        }
    }

    fun updateData(newListBrandImages: APIListBrand) {
        this.listBrand = newListBrandImages
        splitSections()
        notifyDataSetChanged()
    }

    companion object {

        const val VIEW_TYPE_BRANDS = 0
    }
}
