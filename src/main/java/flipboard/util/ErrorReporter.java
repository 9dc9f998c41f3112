/*
 * Logs a survived error twice: first a warning with its text and the extra in parentheses, then an
 * error with its stack trace.
 */
package flipboard.util;

/**
 * Reports errors the app survives.
 */
public class ErrorReporter {
    private static final DebugLog log = DebugLog.create("errors");

    public static void report(Throwable error, String extra) {
        log.warning("%s%s", error, extra != null ? " (" + extra + ")" : "");
        log.error(error);
    }
}
