/*
 * Passes straight through to String.format with the default locale.
 */
package core.util;

/**
 * Fills the %s placeholders of a string resource.
 */
public class TextFormat {
    public static String format(String fmt, Object... args) {
        return String.format(fmt, args);
    }
}
