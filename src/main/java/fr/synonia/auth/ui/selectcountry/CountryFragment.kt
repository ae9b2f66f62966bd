/*
 * Dialog that lists countries with a search box and returns the tapped one to whoever listens for
 * COUNTRY_FRAGMENT_RESULT. onViewCreated builds the adapter, fills it and hooks up the SearchView,
 * whose text changes feed the adapter's filter and whose opening and closing hide and show the
 * title. onResume sizes the dialog window. onItemClick posts the choice in a Bundle under
 * COUNTRY_KEY and then dismisses the dialog.
 */
package fr.synonia.auth.ui.selectcountry

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.extention.toPx
import fr.synonia.auth.utils.CountryUtil

class CountryFragment : DialogFragment(), CountriesAdapter.OnItemClick {

    private lateinit var countriesAdapter: CountriesAdapter

    companion object {
        const val COUNTRY_KEY = "COUNTRY"
        const val COUNTRY_FRAGMENT_RESULT = "COUNTRY_FRAGMENT_RESULT"
    }

    private fun loadCountries() {
        countriesAdapter.setFilterableCountries(CountryUtil.getCountries())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nrjauth_fragment_countries, container, false)
        return view
    }

    /**
     * The result Bundle goes through the fragment result API to a listener registered on the same
     * request key; dismissing afterwards closes the dialog.
     */
    override fun onItemClick(country: String?) {
        val result = Bundle()
        result.putString(COUNTRY_KEY, country)
        setFragmentResult(COUNTRY_FRAGMENT_RESULT, result)
        dismiss()
    }

    /**
     * Runs on every resume and re-reads the current display metrics and orientation. Phones get
     * 95% of each dimension. Tablets get a width of 480 through toPx, with 90% of the height in
     * landscape and 60% in portrait; for example, a 2000-pixel-tall tablet in portrait gets a
     * height of 1200.
     */
    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val displayMetrics = resources.displayMetrics
        var width = (displayMetrics.widthPixels * 0.95).toInt()
        var height = (displayMetrics.heightPixels * 0.95).toInt()
        if (resources.getBoolean(R.bool.is_tablet)) {
            width = 480.toPx()
            height = (displayMetrics.heightPixels * 0.9).toInt()
            if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = 480.toPx()
                height = (displayMetrics.heightPixels * 0.6).toInt()
            }
        }
        window?.setLayout(width, height)
        window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit adapter must be assigned before loadCountries runs and before any search
        // listener can use it.
        countriesAdapter = CountriesAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvCountries).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvCountries).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvCountries).adapter = countriesAdapter
        loadCountries()
        requireView().findViewById<SearchView>(R.id.svCountries).setOnCloseListener(object:
            SearchView.OnCloseListener {
            // Returning false lets the SearchView carry out its default close after the title is
            // shown again.
            override fun onClose(): Boolean {
                requireView().findViewById<TextView>(R.id.txtCountriesTitle).visibility = View.VISIBLE
                return false
            }
        })

        requireView().findViewById<SearchView>(R.id.svCountries).setOnSearchClickListener(
            object :
            View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<TextView>(R.id.txtCountriesTitle).visibility = View.GONE
            }
        })

        requireView().findViewById<SearchView>(R.id.svCountries).setOnQueryTextListener(
            object :
                SearchView.OnQueryTextListener {
                // Returning true marks the submit as handled; filtering already follows each text
                // change.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // An empty or null text is sent as "", which the adapter's filter treats as
                    // matching every country, so the full list comes back.
                    if(TextUtils.isEmpty(newText)) {
                        countriesAdapter.filter.filter("")
                    } else {
                        countriesAdapter.filter.filter(newText)
                    }
                    return true
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
