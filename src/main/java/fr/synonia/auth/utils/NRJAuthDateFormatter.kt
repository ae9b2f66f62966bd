/*
 * Converts dates between a "dd/MM/yyyy" form, named ws, and a "dd MMMM yyyy" display form with the
 * month spelled out, and parses either form into Date. Both formats use UTC and the default
 * locale, so a round trip keeps the same calendar day whatever the device time zone is. Display
 * strings only parse back in the language they were written in. Methods that return strings give
 * "" on null or unparseable input, and methods that return Date give null; parse errors are logged
 * through Timber.
 */
package fr.synonia.auth.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

class NRJAuthDateFormatter {

    private val displayDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    private val wsDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * date is epoch milliseconds; format accepts the Long as a Number.
     */
    fun formatToDisplayDate(date: Long): String {
        return displayDateFormat.format(date)
    }

    fun wsDateToDisplayDate(wsDate: String?): String {
        wsDate?.run {
            return try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
                // over into the next month rather than failing.
                wsDateFormat.parse(this)?.let {
                    displayDateFormat.format(it)
                } ?: ""
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        } ?: run {
            return ""
        }
    }

    fun displayDateToWsDate(displayDate: String?): String {
        displayDate?.run {
            return try {
                displayDateFormat.parse(this)?.let {
                    wsDateFormat.format(it)
                } ?: ""
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        } ?: run {
            return ""
        }
    }

    /**
     * Unlike the other converters, this one takes a non-null argument.
     */
    fun displayDateToDate(displayDate: String): Date? {
        try {
            displayDateFormat.parse(displayDate)?.let {
                return it
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    fun wsDateToDate(wsDate: String?): Date? {
        wsDate?.run {
            try {
                wsDateFormat.parse(wsDate)?.let {
                    return it
                }
            } catch (e: Exception) {
                Timber.e(e)
                return null
            }
        } ?: run {
            return null
        }
        return null
    }
}
