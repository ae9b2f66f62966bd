/*
 * Lists country names in a RecyclerView with a text filter, first-letter group labels and section
 * names for a fast-scroll bar. setFilterableCountries installs the full list, and the Filter
 * narrows it into filteredCountries by case-insensitive substring match; both paths rebuild the
 * section index before notifying. Binding puts a letter header on rows as tracked in groupLabels,
 * and a click reports the country name to the context if it implements OnItemClick.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.models.holders.CountryViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class CountriesAdapter extends RecyclerView.Adapter<CountryViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {

    /**
     * The visible list; after setFilterableCountries it is the same object as countries until a
     * filter publishes a new list.
     */
    public ArrayList<String> filteredCountries;
    private ArrayList<String> countries;
    /**
     * Maps each upper-cased first letter to the position of its first item in the list last
     * indexed, kept in insertion order.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    private String[] sections;
    /**
     * Remembers, per first letter, which country name shows that letter's header; cleared each
     * time a filter result is published.
     */
    private HashMap<String, String> groupLabels;
    private Context context;

    /**
     * Starts with empty lists and builds an empty index, so sections is non-null before any data
     * arrives.
     */
    public CountriesAdapter(Context context) {
        this.context = context;
        countries = new ArrayList<>();
        this.filteredCountries = new ArrayList<>();
        groupLabels = new HashMap<>();
        buildSectionIndex(countries);
    }

    /**
     * Example: for [Algeria, Angola, Benin] the map becomes A to 0 and B to 2, and sections
     * becomes [A, B] after a case-insensitive sort. Every name needs at least one character for
     * substring(0, 1).
     */
    private void buildSectionIndex(ArrayList<String> countries) {
        sectionIndexMap = new LinkedHashMap<>();
        for (int i = 0; i < countries.size(); i++) {
            String letterString = countries.get(i).substring(0, 1);
            String sectionLabel = letterString.toUpperCase(Locale.getDefault());

            if (!sectionIndexMap.containsKey(sectionLabel)) {
                sectionIndexMap.put(sectionLabel, i);
            }
        }

        // Create a list from the set to sort
        Set<String> sectionStrings = sectionIndexMap.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionStrings);
        Collections.sort(sectionList, String.CASE_INSENSITIVE_ORDER);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            // Runs on the Filter's worker thread. A null term yields an empty list, while an empty
            // term matches every country because an empty quoted pattern is found in any string.
            @Override
            protected FilterResults performFiltering(CharSequence searchTerm) {

                FilterResults results = new FilterResults();
                int count = countries.size();
                final ArrayList<String> nlist = new ArrayList<>(count);

                if (searchTerm != null) {

                    String filterString = searchTerm.toString();
                    String filterableString;

                    for (int i = 0; i < count; i++) {
                        filterableString = countries.get(i);
                        // Quoting makes the term literal, so a dot or parenthesis matches only
                        // itself; for example, an matches both Angola and France.
                        Pattern p = Pattern.compile(Pattern.quote(filterString), Pattern.CASE_INSENSITIVE);

                        if (p.matcher(filterableString).find()) {
                            nlist.add(filterableString);
                        }
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: the new list replaces the visible one, and the header
                // memory and section index are reset so that they follow the filtered order.
                filteredCountries = (ArrayList<String>) results.values;
                groupLabels.clear();
                buildSectionIndex(filteredCountries);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A position at or past the end returns null instead of throwing.
     */
    public String getItem(int position) {
        int size = getItemCount();

        if (size > 0 && position < size) {
            return filteredCountries.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return filteredCountries != null ? filteredCountries.size() : 0;
    }

    public void setFilterableCountries(ArrayList<String> countries) {
        this.countries = countries;
        this.filteredCountries = countries;
        buildSectionIndex(countries);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder viewHolder, final int position) {

        final String item = getItem(position);
        // A null or empty item leaves the row's text as it was, but the row still gets a click
        // listener below.
        if (!TextUtils.isEmpty(item)) {

            viewHolder.countryNameTextView.setText(item);

            String firstLetter = item.substring(0, 1);
            // The header shows the letter only on the row of the country that first claimed it,
            // and other countries with the same letter get an empty header. Example: if Angola was
            // bound first, Algeria shows no header, and rebinding Angola shows A again. The letter
            // is used as stored, without upper-casing.
            if (groupLabels.containsKey(firstLetter)
                    && (!groupLabels.containsKey(firstLetter) || !groupLabels.get(firstLetter).equals(item))) {
                viewHolder.groupLabelTextView.setText("");
            } else {
                groupLabels.put(firstLetter, item);
                viewHolder.groupLabelTextView.setText(firstLetter);
            }
        }

        viewHolder.itemViewRoot.setOnClickListener(view -> {
            // The context is checked at click time, so the name is delivered only when the hosting
            // context implements OnItemClick.
            if (context instanceof OnItemClick) {
                ((OnItemClick) context).onItemClick(item);
            }
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_country, parent, false);
        return new CountryViewHolder(itemView);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the country's first character as stored, without
        // upper-casing.
        String country = getItem(position);
        return country.substring(0, 1);
    }

    public interface OnItemClick {
        void onItemClick(String countryName);
    }

}
