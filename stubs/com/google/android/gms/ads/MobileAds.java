// Stand-in for play-services-ads' MobileAds: no registry serves it. Shows and loads nothing; keeps
// that it was initialized and the last ad unit id whose debug menu was asked for.
package com.google.android.gms.ads;

import android.content.Context;

/** The entry point of the mobile ads SDK. */
public class MobileAds {
    private static boolean initialized;
    private static int initializeCount;
    private static String lastDebugMenuAdUnitId;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Sets flags only; the SDK's initialize starts the ads SDK and its mediation adapters.
        initialized = true;
        initializeCount++;
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Opens no debug menu, unlike the SDK.
        lastDebugMenuAdUnitId = adUnitId;
    }

    // Read-back for runs and tests.

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getInitializeCount() {
        return initializeCount;
    }

    /** The ad unit id of the last openDebugMenu call, or null. */
    public static String getLastDebugMenuAdUnitId() {
        return lastDebugMenuAdUnitId;
    }

    /** Forgets all of the above. */
    public static void reset() {
        initialized = false;
        initializeCount = 0;
        lastDebugMenuAdUnitId = null;
    }
}
