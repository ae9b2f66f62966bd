/*
 * Converts between three-letter ISO country codes and country display names, taken from the
 * device's available locales in the default language.
 */
package fr.synonia.nrj.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CountryUtil {

    private static ArrayList<String> countryNames;


    /**
     * Rebuilds the static list on every call with each non-blank display name once, sorted by
     * plain String order.
     */
    public static ArrayList<String> getCountries() {
        Locale[] locs = Locale.getAvailableLocales();
        countryNames = new ArrayList<>();
        for (int i = 0; i < locs.length; i++) {
            String country = locs[i].getDisplayCountry();
            if (country.trim().length() > 0 && !countryNames.contains(country)) {
                countryNames.add(country);
            }
        }

        Collections.sort(countryNames);
        return countryNames;

    }


    /**
     * Returns the code of the first locale whose display name equals the given one, skipping
     * locales without an ISO3 code, or null if none matches.
     */
    public static String getCountryISO3(String countryName) {
        Locale[] locs = Locale.getAvailableLocales();

        for (int i = 0; i < locs.length; i++) {
            if (locs[i].getDisplayCountry().equals(countryName)) {
                try {
                    return locs[i].getISO3Country();
                } catch (Exception e) {
                    // no ISO3 code for this locale, try the next one
                }
            }

        }
        return null;
    }

    /**
     * Inverse lookup: the display name of the first locale with this ISO3 code, or null.
     */
    public static String getCountryName(String countryISO3) {
        Locale[] locs = Locale.getAvailableLocales();

        for (int i = 0; i < locs.length; i++) {
            try {
                if (locs[i].getISO3Country().equals(countryISO3)) {
                    return locs[i].getDisplayCountry();
                }
            } catch (Exception e) {
                // no ISO3 code for this locale, try the next one
            }

        }
        return null;
    }


}
