/*
 * Turns a timestamp into a count followed by a unit phrase from resources, using the largest unit
 * (years, days, hours, minutes or seconds) whose count is positive. Each unit's four string
 * variants are read once in the constructor, and Plurals.pluralForm chooses one of them from the
 * count.
 */
package ru.rennorio.pikabuclient.ui;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.Plurals;
import ru.rennorio.pikabuclient.util.TimeUtils;

public class RelativeTimeFormatter {
    /**
     * Each unit has four variants, passed to Plurals.pluralForm in this order: ElevenFourteen,
     * TwoFour, One, then the general form.
     */
    private final String yearsAgoElevenFourteen;
    private final String yearsAgoTwoFour;
    private final String yearsAgoOne;
    private final String yearsAgo;
    private final String daysAgoElevenFourteen;
    private final String daysAgoTwoFour;
    private final String daysAgoOne;
    private final String daysAgo;
    private final String hoursAgoElevenFourteen;
    private final String hoursAgoTwoFour;
    private final String hoursAgoOne;
    private final String hoursAgo;
    private final String minutesAgoElevenFourteen;
    private final String minutesAgoTwoFour;
    private final String minutesAgoOne;
    private final String minutesAgo;
    private final String secondsAgoElevenFourteen;
    private final String secondsAgoTwoFour;
    private final String secondsAgoOne;
    private final String secondsAgo;

    /**
     * Resolves every string once, so the formatter keeps the context's configuration from
     * construction; after a locale change a new instance is needed.
     */
    public RelativeTimeFormatter(Context context) {
        yearsAgoElevenFourteen = context.getString(R.string.years_ago_eleven_fourteen);
        yearsAgoTwoFour = context.getString(R.string.years_ago_two_four);
        yearsAgoOne = context.getString(R.string.years_ago_one);
        yearsAgo = context.getString(R.string.years_ago);

        daysAgoElevenFourteen = context.getString(R.string.days_ago_eleven_fourteen);
        daysAgoTwoFour = context.getString(R.string.days_ago_two_four);
        daysAgoOne = context.getString(R.string.days_ago_one);
        daysAgo = context.getString(R.string.days_ago);

        hoursAgoElevenFourteen = context.getString(R.string.hours_ago_eleven_fourteen);
        hoursAgoTwoFour = context.getString(R.string.hours_ago_two_four);
        hoursAgoOne = context.getString(R.string.hours_ago_one);
        hoursAgo = context.getString(R.string.hours_ago);

        minutesAgoElevenFourteen = context.getString(R.string.minutes_ago_eleven_fourteen);
        minutesAgoTwoFour = context.getString(R.string.minutes_ago_two_four);
        minutesAgoOne = context.getString(R.string.minutes_ago_one);
        minutesAgo = context.getString(R.string.minutes_ago);

        secondsAgoElevenFourteen = context.getString(R.string.seconds_ago_eleven_fourteen);
        secondsAgoTwoFour = context.getString(R.string.seconds_ago_two_four);
        secondsAgoOne = context.getString(R.string.seconds_ago_one);
        secondsAgo = context.getString(R.string.seconds_ago);
    }

    public String format(DateTime time, TimeZone timeZone) {
        // Both values are converted to milliseconds as if their wall-clock fields were in the
        // default zone, so time is measured against the current wall clock of timeZone; when
        // timeZone is the default, this is plain elapsed time.
        long difference = DateTime.now(timeZone).getMilliseconds(TimeZone.getDefault()) - time.getMilliseconds(TimeZone.getDefault());
        int years = ((int) TimeUtils.toYears(difference));
        int days = ((int) TimeUtils.toDays(difference));
        int hours = ((int) TimeUtils.toHours(difference));
        int minutes = ((int) TimeUtils.toMinutes(difference));
        int seconds = ((int) TimeUtils.toSeconds(difference));
        String timeText;
        // The number printed before the phrase: the count for the chosen unit.
        int time2;
        // The first positive count, in years, days, hours, minutes order, wins; the seconds branch
        // takes every other case, including a count of 0.
        if (years > 0) {
            timeText = Plurals.pluralForm(years,yearsAgoElevenFourteen, yearsAgoTwoFour, yearsAgoOne, yearsAgo);
            time2 = years;
        } else if (days > 0) {
            timeText = Plurals.pluralForm(days,daysAgoElevenFourteen, daysAgoTwoFour, daysAgoOne, daysAgo);
            time2 = days;
        } else if (hours > 0) {
            timeText = Plurals.pluralForm(hours,hoursAgoElevenFourteen, hoursAgoTwoFour, hoursAgoOne, hoursAgo);
            time2 = hours;
        } else if (minutes > 0) {
            timeText = Plurals.pluralForm(minutes,minutesAgoElevenFourteen, minutesAgoTwoFour, minutesAgoOne, minutesAgo);
            time2 = minutes;
        } else {
            timeText = Plurals.pluralForm(seconds,secondsAgoElevenFourteen, secondsAgoTwoFour, secondsAgoOne, secondsAgo);
            time2 = seconds;
        }
        // Locale.US keeps the number in ASCII digits whatever the device locale.
        return String.format(Locale.US, "%d %s", time2, timeText);
    }
}
