/*
 * Backs a RecyclerView of country names that can be narrowed by a search text.
 * setFilterableCountries sorts the full list, shows all of it and rebuilds an index of the first
 * name for each initial letter. The Filter builds a matching subset off the UI thread, and
 * publishResults swaps that subset in and rebuilds the index for it. onBindViewHolder uses the
 * index to tell each holder whether its country is the first one shown with its initial letter,
 * and it passes on the click listener given at construction.
 */
package fr.synonia.auth.ui.selectcountry

import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.ui.selectcountry.viewholder.CountryViewHolder
import java.util.regex.Pattern

class CountriesAdapter(private val itemClickListener: OnItemClick) : RecyclerView.Adapter<CountryViewHolder>(),
    Filterable {
    /**
     * Full sorted list that filtering searches; setFilterableCountries keeps the caller's list
     * itself, not a copy.
     */
    private var filterableCountries = arrayListOf<String>()
    /**
     * List currently shown; it is the same object as the full list until a filter result replaces
     * it.
     */
    private var displayedCountries = arrayListOf<String>()
    private val firstLetterIndex = hashMapOf<Char, String>()

    init {
        indexByFirstLetter(filterableCountries)
    }

    // Maps each first letter to the first country of the list starting with it
    private fun indexByFirstLetter(list: ArrayList<String>) {
        firstLetterIndex.clear()
        list.forEach {
            val firstLetter = it[0]
            if (firstLetterIndex[firstLetter] == null) {
                firstLetterIndex[firstLetter] = it
            }
        }
    }

    private fun getItem(position: Int): String? {
        val total = itemCount
        if (total > 0 && position < total) {
            return displayedCountries[position]
        } else {
            return null
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val size = filterableCountries.size
                val filtered = ArrayList<String>(size)
                if (constraint != null) {
                    for (i in 0 until size) {
                        val country = filterableCountries[i]
                        // Quoting makes the text literal, and the match is case-insensitive
                        // anywhere in the name, so "an" matches both "France" and "Angola"; an
                        // empty text matches every country.
                        val pattern = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE)
                        val matcher = pattern.matcher(country)
                        if (matcher.find()) {
                            filtered.add(country)
                        }
                    }
                }
                filterResults.values = filtered
                filterResults.count = filtered.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                displayedCountries = results.values as ArrayList<String>
                indexByFirstLetter(displayedCountries)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return displayedCountries.size
    }

    fun setFilterableCountries(filterableCountries: ArrayList<String>) {
        this.filterableCountries = filterableCountries
        filterableCountries.sort()
        displayedCountries = this.filterableCountries
        indexByFirstLetter(filterableCountries)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = getItem(position)!!
        val firstLetter = country[0]
        holder.bind(country, firstLetterIndex.get(firstLetter).equals(country), itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(parent)
    }

    interface OnItemClick {
        fun onItemClick(country: String?)
    }
}
