/*
 * Converts epoch values between seconds and milliseconds and between UTC and local time, and
 * formats them as text using the default locale and time zone.
 */
package com.telrarex.core.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public static String formatDay(long utcSeconds) {
        return DATE_FORMAT.format(toMillis(utcSeconds));
    }

    public static String formatTimestamp(long utcSeconds) {
        return new SimpleDateFormat().format(toMillis(utcSeconds));
    }

    public static long toSeconds(long utcMillis) {
        return utcMillis / 1000;
    }

    public static long toMillis(long utcSeconds) {
        return utcSeconds * 1000;
    }

    /**
     * Uses the default zone's offset at that instant: for a zone at +3 hours, toLocal adds
     * 10800000 ms and toUtc subtracts the same amount.
     */
    public static long toUtc(long localMillis) {
        return localMillis - TimeZone.getDefault().getOffset(localMillis);
    }

    public static long toLocal(long utcMillis) {
        return utcMillis + TimeZone.getDefault().getOffset(utcMillis);
    }

    public static String formatMillis(long millis) {
        return new SimpleDateFormat().format(millis);
    }

}
