/*
 * Holds shared date patterns in the default locale and formats millisecond durations as clock
 * text.
 */
package fr.synonia.nrj.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public static SimpleDateFormat liveDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * Prints the full weekday and month names of the default locale around the day number.
     */
    public static SimpleDateFormat newsDateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
    /**
     * The quoted T is a literal separator, and Z parses a numeric offset such as +0200.
     */
    public static SimpleDateFormat mixtapesParseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    public static SimpleDateFormat mixtapesDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static SimpleDateFormat adbMobileDateFormat = new SimpleDateFormat("HH:dd:MM:yyyy | EEEE", Locale.getDefault());

    /**
     * Formats a duration in milliseconds as a clock time in UTC, so the time zone adds no offset:
     * 125000 ms gives "02:05" and 3725000 ms gives "01:02:05".
     */
    public static String getTime(long time) {
        SimpleDateFormat dateFormat;
        // Durations under one hour (3 600 000 ms) drop the hour field.
        if (time < TimeUnit.HOURS.toMillis(1)) {
            dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        }
        // The Calendar only carries the instant; the output zone is the formatter's UTC zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(calendar.getTime());
    }

}
