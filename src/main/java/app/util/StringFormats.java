/*
 * Inserts a locale-grouped count into a format string; the class has no instances.
 */
package app.util;

import java.text.NumberFormat;

/**
 * Puts numbers into the app's format strings.
 */
public final class StringFormats {
    private StringFormats() {
    }

    /** The format with its one placeholder filled by the count, grouped for the locale ("1,204 stories"). */
    public static String formatCount(String format, int count) {
        // The count arrives as a String, so the format needs %s; %d would throw.
        return String.format(format, NumberFormat.getIntegerInstance().format(count));
    }
}
