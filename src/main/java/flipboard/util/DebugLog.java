/*
 * Prefixes each message with the log's name and writes it under one shared tag. debug and info
 * obey enabled, while warning and error always log.
 */
package flipboard.util;

import android.util.Log;

/**
 * A named log; printf-style messages go to the Android log under the app's tag.
 */
public class DebugLog {
    public static final String tag = "pagestack";
    public static final DebugLog main = new DebugLog("main");

    public final String name;
    private boolean enabled = true;

    private DebugLog(String name) {
        this.name = name;
    }

    public static DebugLog create(String name) {
        return new DebugLog(name);
    }

    public String name() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String format(String fmt, Object... args) {
        // With no args the text is used as it is, so a concatenated message containing a percent
        // sign, such as "100% done", is not parsed as a format.
        String message = args == null || args.length == 0 ? fmt : String.format(fmt, args);
        return name + ": " + message;
    }

    public void debug(String fmt, Object... args) {
        if (enabled) {
            Log.d(tag, format(fmt, args));
        }
    }

    public void info(String fmt, Object... args) {
        if (enabled) {
            Log.i(tag, format(fmt, args));
        }
    }

    public void warning(String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public void error(Throwable t) {
        // Logs the throwable with its stack trace, using the log's name as the message.
        Log.e(tag, name, t);
    }
}
