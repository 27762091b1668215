package com.velnenor.androidapp.audiorecorder.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.R;

public class TimeUtils {
    public static final int UNIT_MINUTES = 60;
    /**
     * Create a String that presents the duration in hours and minutes.
     * for example, a duration of 134 minutes will be presented like this:
     * 2 hours 14 minutes.
     * @param context a context to find the resources.
     * @param minutesTotal the duration in minutes.
     * @return a String presenting the duration in hours and minutes.
     */
    public static String getHoursAndMinutes(@NonNull Context context, int minutesTotal) {
        String time = "";
        // Zero is handled apart because the general path would build an empty string.
        if (minutesTotal == 0) {
            time = "0 " + context.getString(R.string.AURE_TIME_MINUTES);
        } else {
            // Example: 134 minutes gives hours 2 and minutes 14, "2 <hours> 14 <minutes>".
            // Negative input yields negative parts, all of which take the plural words.
            int hours = minutesTotal / UNIT_MINUTES;
            int minutes = minutesTotal % UNIT_MINUTES;

            StringBuilder builder = new StringBuilder();
            if (hours != 0) {
                builder.append(hours).append(" ")
                        .append(hours < 2 ? context.getString(R.string.AURE_TIME_HOUR)
                                : context.getString(R.string.AURE_TIME_HOURS));
                // A separating space is added only when a minutes part follows, so "1 <hour>" has
                // no trailing space.
                if (minutes != 0) {
                    builder.append(" ");
                }
            }
            if (minutes != 0) {
                builder.append(minutes).append(" ").append(minutes < 2
                        ? context.getString(R.string.AURE_TIME_MINUTE)
                        : context.getString(R.string.AURE_TIME_MINUTES));
            }
            time = builder.toString();
        }
        return time;
    }
}
