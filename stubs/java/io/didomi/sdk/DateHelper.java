package io.didomi.sdk;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the consent SDK's date helpers: ISO 8601 dates in UTC for the stored consent and
 * the API, HTTP dates, and durations in words.
 */
public class DateHelper {
    private static final long MINUTE = 60L;
    private static final long HOUR = 60L * MINUTE;
    private static final long DAY = 24L * HOUR;

    public static Date getCurrentDate() {
        return new Date();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static DateFormat getDateFormatForISOString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String toISOString(Date date) {
        return date == null ? null : getDateFormatForISOString().format(date);
    }

    public static Date fromISOString(String text) {
        try {
            return getDateFormatForISOString().parse(text);
        } catch (ParseException e) {
            Log.e("Invalid ISO date: " + text, e);
            return null;
        }
    }

    public static boolean isDateInThePast(Date date) {
        return date.before(getCurrentDate());
    }

    public static long getNumberOfSecondsBetweenNowAndADate(Date date) {
        return (getTimestamp() - date.getTime()) / 1000L;
    }

    /**
     * The If-Modified-Since form of a time in milliseconds.
     */
    public static String getGMTTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timestamp));
    }

    /**
     * A duration in seconds as days, hours and minutes, e.g. "1 day 2 hours".
     */
    public static String getDurationLabel(LanguagesHelper languagesHelper, long seconds) {
        StringBuilder label = new StringBuilder();
        appendUnit(label, languagesHelper, seconds / DAY, "day", "days");
        appendUnit(label, languagesHelper, seconds % DAY / HOUR, "hour", "hours");
        appendUnit(label, languagesHelper, seconds % HOUR / MINUTE, "minute", "minutes");
        return label.toString();
    }

    /**
     * As getDurationLabel, with the seconds too when the duration isn't a whole number of minutes.
     */
    public static String getDurationLabelWithSecondsIfNeeded(LanguagesHelper languagesHelper, long seconds) {
        StringBuilder label = new StringBuilder(getDurationLabel(languagesHelper, seconds));
        appendUnit(label, languagesHelper, seconds % MINUTE, "second", "seconds");
        return label.toString();
    }

    private static void appendUnit(StringBuilder label, LanguagesHelper languagesHelper, long count, String oneKey, String manyKey) {
        if (count <= 0) {
            return;
        }
        if (label.length() > 0) {
            label.append(' ');
        }
        label.append(count).append(' ').append(languagesHelper.getTranslation(count == 1 ? oneKey : manyKey));
    }
}
