/*
 * Formats media lengths and chat timestamps as text for display.
 */
package com.zenvolio.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonDateUtils {
    /** A media length in milliseconds as "mm:ss". */
    public static String getMediaTimeByMilliseconds(int milliseconds) {
        // Integer division drops partial seconds and minutes are not folded into hours. For
        // example, 125900 ms gives "02:05" and 3700000 ms gives "61:40".
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "HH:mm" today, "MM-dd HH:mm" earlier this year, "yyyy-MM-dd HH:mm" before that. */
    public static String getChatTime(long milliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // The same year and the same day of year means today; a time in any other year keeps
            // the full pattern.
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        // A new formatter is created on each call, using the default time zone just as the
        // Calendars do.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String getChatTimeByMillisecondsOfFeedAction(long milliseconds) {
        // Feed action times use the same format as chat times.
        return getChatTime(milliseconds);
    }
}
