/*
 * Counts opens of metered items per content service in private shared preferences and compares
 * that count with the service's meterLimit. getAccessLevel decides the level. onItemOpened adds
 * one only while the level is METERED, so the count never passes the limit.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * The paywall of metered services: a user without an account at the service may open a limited
 * number of its metered items; after that, the items are closed to them.
 */
public class MeteringHelper {
    private static final String PREFS = "metering";

    public enum AccessLevel {
        /** No opens left: the item is behind the paywall. */
        NONE,
        /** Opens are counted against the service's limit. */
        METERED,
        /** Not metered, or the user has an account at the service. */
        FULL
    }

    /** How the user left the paywall. */
    public enum ExitPath { subscribe, signIn }

    public static AccessLevel getAccessLevel(Context context, FeedItem item) {
        if (item == null || !item.getMeteringEnabled()) {
            return AccessLevel.FULL;
        }
        String service = item.getContentService();
        FlipboardManager manager = FlipboardManager.getInstance();
        // An item whose service is not metered, or for which the user holds an account, is never
        // counted.
        if (!manager.isMeteredService(service) || manager.getUser().findAccountByService(service) != null) {
            return AccessLevel.FULL;
        }
        ConfigService config = manager.getConfigService(service);
        // With meterLimit 3, counts 0 to 2 give METERED. The third open raises the count to 3, and
        // from then on the level is NONE. A limit of 0 gives NONE at once.
        return getOpenCount(context, service) < config.meterLimit ? AccessLevel.METERED : AccessLevel.NONE;
    }

    /** Counts an open of a metered item against its service's limit. */
    public static void onItemOpened(Context context, FeedItem item) {
        if (getAccessLevel(context, item) == AccessLevel.METERED) {
            String service = item.getContentService();
            prefs(context).edit().putInt(service, getOpenCount(context, service) + 1).apply();
        }
    }

    public static int getOpenCount(Context context, String service) {
        return prefs(context).getInt(service, 0);
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context gives the same preferences whichever activity or
        // service context the caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
