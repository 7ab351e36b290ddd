package ru.rennorio.pikabuclient.util;

public class Plurals {
    /**
     * Get pluralizable string
     *
     * @param number subject for plural logic
     * @param many   form for numbers ending in 11-14
     * @param few    form for numbers ending in 2, 3, 4
     * @param one    form for numbers ending in 1
     * @param other  form for all other numbers
     * @return the chosen form
     */
    public static String pluralForm(int number, final String many, final String few, final String one, final String other) {
        final int rem100 = number % 100;
        final int rem10 = number % 10;

        // The 11-14 test must come first: 12 gives many, 22 few, 21 one, 25 other. Zero and
        // negative numbers always get other.
        return (rem100 >= 11) && (rem100 <= 14) ? many
                : rem10 >= 2 && rem10 <= 4 ? few
                : rem10 == 1 ? one
                : other;
    }
}
