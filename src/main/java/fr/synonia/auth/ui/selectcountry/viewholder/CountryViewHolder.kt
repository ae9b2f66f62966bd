package fr.synonia.auth.ui.selectcountry.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.ui.selectcountry.CountriesAdapter

/**
 * ViewHolder that handles a country item.
 */
class CountryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.nrjauth_viewholder_information_country,
        parent,
        false
    )
), AuthKoinComponent {

    /**
     * Bind a country to the holder.
     *
     * @param country The country
     * @param isFirst If true, it is the first country in a country letter section.
     */
    fun bind(country: String, isFirst: Boolean, onItemClick: CountriesAdapter.OnItemClick) {
        // An empty name binds nothing, so the views keep whatever they last showed.
        if (!TextUtils.isEmpty(country)) {
            val txtCountryName = itemView.findViewById<TextView>(R.id.txtCountryName)
            txtCountryName.text = country
            if (isFirst) {
                val txtCountrySectionLetter =
                    itemView.findViewById<TextView>(R.id.txtCountrySectionLetter)
                // Safe because the name is non-empty here; "France" gives the letter "F".
                txtCountrySectionLetter.text = country[0].toString()
            } else {
                val txtCountrySectionLetter =
                    itemView.findViewById<TextView>(R.id.txtCountrySectionLetter)
                // Holders are recycled, so the letter must be cleared or a reused holder would
                // show another section's letter.
                txtCountrySectionLetter.text = ""
            }
            // Replaced on every bind so a click reports the country currently shown.
            itemView.setOnClickListener(CountryClickListener(onItemClick, country))
        }
    }
}
