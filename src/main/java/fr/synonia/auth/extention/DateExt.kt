/*
 * Checks whether a birth date falls at least 15 whole years before today, using the default
 * calendar.
 */
package fr.synonia.auth.extention

import java.util.Calendar
import java.util.Date

internal fun Date.is15yearOld(): Boolean {
    val currentDate = Calendar.getInstance()
    val dob = Calendar.getInstance()
    dob.time = this
    var age = currentDate.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

    // Takes a year off when this year's birthday is still ahead. For example, someone born 10 June
    // 2010 is 14 on 9 June 2025.
    if (dob.get(Calendar.MONTH) > currentDate.get(Calendar.MONTH) ||
        dob.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && dob.get(Calendar.DAY_OF_MONTH) > currentDate.get(Calendar.DAY_OF_MONTH)
    ) {
        age--
    }

    // The check is 15 or more, so someone aged exactly 15 returns true.
    return age >= 15
}
