/*
 * Logs the milliseconds since the process started. Both values come from the elapsed-realtime
 * clock, so time in deep sleep counts the same on both sides.
 */
package flipboard.util;

import android.os.Process;
import android.os.SystemClock;

/**
 * Start-up timing: how long after the process started a screen was ready.
 */
public class Performance {
    private static final DebugLog log = DebugLog.create("performance");

    public static void checkpoint() {
        log.info("checkpoint at %d ms", SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
    }
}
