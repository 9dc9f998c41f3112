/*
 * Builds a general tap_action usage event and submits it, with the event name in the nav_from
 * field and the value in the type field.
 */
package flipboard.util;

import android.content.Context;

import flipboard.toolbox.usage.UsageEvent;

/**
 * Shortcuts for usage events.
 */
public class UsageUtil {
    /** Sends a tap on a general action: the event names the action, the value tells what was tapped. */
    public static void logEvent(Context context, String event, String value) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.nav_from, event)
                .set(UsageEvent.CommonEventData.type, value)
                .submit();
    }
}
