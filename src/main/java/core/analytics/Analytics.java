/*
 * Records a screen view as an info line in the analytics debug log, tagged with the calling
 * context's class name.
 */
package core.analytics;

import android.content.Context;

import flipboard.util.DebugLog;

/**
 * Screen views, for analytics.
 */
public class Analytics {
    private static final DebugLog log = DebugLog.create("analytics");

    public static void logScreen(Context context, String screenName) {
        log.info("screen %s (%s)", screenName, context.getClass().getSimpleName());
    }
}
