/*
 * Turns a millisecond count into a clock-style hours:minutes:seconds string through one stateless
 * static method; the private constructor keeps the class from being instantiated.
 */
package com.velnenor.androidapp.audiorecorder.text;

import java.util.Locale;

/**
 * Formats a time interval the way the recorder, the player and the recording lists show it:
 * hours, minutes and seconds as "HH:MM:SS", each with two digits at least.
 */
public final class TimerFormatter {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;

    private TimerFormatter() {
    }

    /**
     * Formats a time interval, for example 75000 ms as "00:01:15".
     * <p>
     * Part seconds are dropped, so the text changes only when a whole second has passed, and a
     * negative interval is shown as zero. Latin digits are used whatever the locale, as for a
     * clock display.
     *
     * @param milliseconds The interval in milliseconds.
     * @return The formatted interval.
     */
    public static String formatInterval(long milliseconds) {
        // Clamping before dividing keeps every field non-negative, and integer division drops the
        // part second, so 1999 ms gives 1 second.
        long totalSeconds = Math.max(0L, milliseconds) / MILLIS_PER_SECOND;
        long hours = totalSeconds / SECONDS_PER_HOUR;
        // Example: 3725 s gives 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60
        // = 5 seconds, so "01:02:05". Hours do not wrap, so 100 hours shows as "100:00:00".
        long minutes = (totalSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        long seconds = totalSeconds % SECONDS_PER_MINUTE;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
