/*
 * Forwards a click on a country row to the shared item callback, passing the country string bound
 * when constructed.
 */
package fr.synonia.auth.ui.selectcountry.viewholder

import android.view.View
import fr.synonia.auth.ui.selectcountry.CountriesAdapter

internal class CountryClickListener(
    private val onItemClick: CountriesAdapter.OnItemClick,
    private val country: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        onItemClick.onItemClick(country)
    }
}
