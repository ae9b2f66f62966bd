/*
 * Feeds a ListView of radio frequencies sorted by city, with a search filter, group header labels
 * and an alphabetical SectionIndexer for fast scrolling. setFilterableFrequencies sorts and
 * installs the full list, and the Filter keeps the entries whose match method accepts the term,
 * publishing them as filteredFrequencies. Both paths clear groupFirstItems and rebuild the section
 * index from the list now shown. A finished filter also posts a FilterFinishedEvent on the
 * application event bus before the list is refreshed.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.events.FilterFinishedEvent;
import fr.synonia.nrj.models.holders.FrequenciesViewHolder;
import fr.synonia.nrj.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class FrequenciesAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    /**
     * The visible list read by getCount, getItem and the section methods; it is the same object as
     * frequencies until a filter result replaces it.
     */
    public ArrayList<Frequency> filteredFrequencies;
    private ArrayList<Frequency> frequencies;
    /**
     * sectionIndexMap and sections stay null until a list is installed or a filter publishes,
     * because the constructor builds no index.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    private String[] sections;
    /**
     * Per group name, the frequency whose row currently shows that group's header label.
     */
    private HashMap<String, Frequency> groupFirstItems;

    public FrequenciesAdapter() {
        this.frequencies = new ArrayList<>();
        this.filteredFrequencies = new ArrayList<>();
        this.groupFirstItems = new HashMap<>();
    }

    /**
     * Example: cities [Angers, Brest, Bordeaux] give A to 0 and B to 1, with sections [A, B].
     * Every city needs at least one character for substring(0, 1).
     */
    private void buildSectionIndex(ArrayList<Frequency> frequencies) {
        sectionIndexMap = new LinkedHashMap<>();
        for (int i = 0; i < frequencies.size(); i++) {
            String letterString = frequencies.get(i).getCity().substring(0, 1);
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
    public int getCount() {
        return filteredFrequencies != null ? filteredFrequencies.size() : 0;
    }

    @Override
    public Frequency getItem(int position) {
        int size = getCount();

        // A position at or past the end returns null.
        if (size > 0 && position < size) {
            return filteredFrequencies.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrequenciesViewHolder viewHolder;
        View view;

        // A row is recycled only when the convert view carries this adapter's holder tag;
        // otherwise a new row is inflated and tagged.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_frequencies, parent, false);
            viewHolder = new FrequenciesViewHolder(view);
            view.setTag(viewHolder);
        } else {
            if (convertView.getTag() instanceof FrequenciesViewHolder) {
                view = convertView;
                viewHolder = (FrequenciesViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_frequencies, parent, false);
                viewHolder = new FrequenciesViewHolder(view);
                view.setTag(viewHolder);
            }
        }

        final Frequency item = getItem(position);
        viewHolder.frequencyNameTextView.setText(StringUtils.capitalize(item.getCity().toLowerCase(Locale.getDefault())));
        viewHolder.frequencyTextView.setText(String.valueOf(item.getFrequency()));

        // The group label appears only on the row of the frequency that first claimed its group,
        // compared by city, and other cities in that group get an empty label. Example: if group G
        // was first bound for Lille, Lyon in G shows no label, while rebinding Lille shows G
        // again.
        if (groupFirstItems.containsKey(item.getGroupName())
                && (!groupFirstItems.containsKey(item.getGroupName()) || !groupFirstItems.get(item.getGroupName()).getCity().equals(item.getCity()))) {
            viewHolder.groupLabelTextView.setText("");
        } else {
            groupFirstItems.put(item.getGroupName(), item);
            viewHolder.groupLabelTextView.setText(item.getGroupName());
        }

        return view;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            // Each frequency decides through its own match method whether the term fits, and a
            // null term produces an empty result.
            @Override
            protected FilterResults performFiltering(CharSequence searchTerm) {

                FilterResults results = new FilterResults();
                int count = frequencies.size();
                final ArrayList<Frequency> nlist = new ArrayList<>(count);

                if (searchTerm != null) {

                    String filterString = searchTerm.toString();
                    Frequency filterableFrequency;

                    for (int i = 0; i < count; i++) {
                        filterableFrequency = frequencies.get(i);

                        if (filterableFrequency.match(filterString)) {
                            nlist.add(filterableFrequency);
                        }
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After the visible list is swapped, header memory and the index are rebuilt so
                // that sections follow the filtered cities; the event is posted before
                // notifyDataSetChanged.
                filteredFrequencies = (ArrayList<Frequency>) results.values;
                groupFirstItems.clear();
                buildSectionIndex(filteredFrequencies);
                BaseApplication.Companion.getEventBus().post(new FilterFinishedEvent());
                notifyDataSetChanged();
            }
        };
    }

    public void setFilterableFrequencies(ArrayList<Frequency> frequencies) {
        // Sorts the caller's list in place by case-sensitive String order of city, then uses that
        // same object as both the full list and the visible list.
        Collections.sort(frequencies, (lhs, rhs) -> lhs.getCity().compareTo(rhs.getCity()));
        this.frequencies = frequencies;
        this.filteredFrequencies = frequencies;
        groupFirstItems.clear();
        buildSectionIndex(frequencies);
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Clamps into 0 to sections.length - 1, so 7 with three sections becomes 2 and -1 becomes
        // 0. With no sections the clamp yields 0, which fails the bounds check, and -1 is
        // returned.
        int index = Math.max(0, Math.min(sectionIndex, sections.length - 1));
        if (index < sections.length) {
            String section = sections[index];
            // The label is always a key of sectionIndexMap, because sections is built from that
            // map's key set.
            return sectionIndexMap.get(section);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each call copies sections into a list to use indexOf, so the lookup is linear in the
        // number of sections.
        ArrayList<String> sectionList = new ArrayList<>(Arrays.asList(sections));
        Frequency frequency = getItem(position);

        String section = null;
        if (frequency != null) {
            String city = frequency.getCity();
            if (city != null) {
                section = city.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }

        // Returns 0 when the position has no item or no city. Otherwise it returns the index of
        // the city's upper-cased first character in sections, or -1 if that character is absent.
        if (section == null) {
            return 0;
        }
        return sectionList.indexOf(section);
    }

}
