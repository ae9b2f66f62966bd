/*
 * Maps between country display names and ISO three-letter codes by scanning every locale the JVM
 * reports as available. getCountries builds the sorted name list that getCountryISO3 turns back
 * into a code, and getCountryName goes from a code back to a name. Display names follow the
 * current default locale, so a name saved under one language will not match after the locale
 * changes.
 */
package fr.synonia.auth.utils

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object CountryUtil {

    fun getCountries(): ArrayList<String> {
        val locales = Locale.getAvailableLocales()
        val countries = ArrayList<String>()

        for (locale in locales) {
            val countryName = locale.displayCountry

            // Locales with only a language, such as "fr", have a blank country name and are
            // skipped. The contains check keeps one entry per name even when several locales share
            // a country.
            if (countryName.trim({ it <= ' ' }).isNotEmpty() &&
                !countries.contains(countryName)) {
                countries.add(countryName)
            }
        }
        countries.sort()
        return countries
    }

    fun getCountryISO3(countryName: String): String? {
        val locales = Locale.getAvailableLocales()
        locales.forEachIndexed { index, locale ->
            if(locale.displayCountry == countryName) {
                try {
                    // The first locale whose name matches wins. isO3Country may throw for a
                    // country with no three-letter code; the exception is swallowed and the scan
                    // continues.
                    return locales[index].isO3Country
                } catch (e: Exception) {
                }
            }
        }
        return null
    }

    fun getCountryName(code: String): String? {
        val locales = Locale.getAvailableLocales()
        locales.forEachIndexed { index, locale ->
            try {
                if(locale.isO3Country == code) {
                    return locales[index].displayCountry
                }
            } catch (e: Exception) {
            }
        }
        // When no locale matches, the input code itself is returned, so callers never get null.
        return code
    }

    fun getLocalePhoneCountry(context: Context): String {
        val config = context.resources.configuration
        val localeList = ConfigurationCompat.getLocales(config)
        // Index 0 is the user's most preferred locale.
        val locale = localeList[0]
        return locale.displayCountry
    }


}
