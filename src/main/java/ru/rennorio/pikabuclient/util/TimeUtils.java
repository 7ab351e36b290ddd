/*
 * Converts between milliseconds and larger time units with fixed factors, and gives the current
 * time in the device's default zone. Division truncates: toHours(7199999) is 1. toYears counts a
 * year as 365 days.
 */
package ru.rennorio.pikabuclient.util;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public class TimeUtils {

    public static long toYears(long millis) {
        return millis / 31536000000L;
    }

    public static long toDays(long millis) {
        return millis / 86400000L;
    }

    public static long toHours(long millis) {
        return millis / 3600000L;
    }

    public static long toMinutes(long millis) {
        return millis / 60000L;
    }

    public static long toSeconds(long millis) {
        return millis / 1000L;
    }

    public static long hoursToMillis(long hours) {
        return hours * 3600000L;
    }

    public static long minutesToMillis(long minutes) {
        return minutes * 60000L;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000L;
    }

    public static DateTime now() {
        return DateTime.now(TimeZone.getDefault());
    }
}
