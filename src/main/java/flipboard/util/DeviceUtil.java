/*
 * Reports whether the device runs API level 29 (Q) or later, the level the reader mode check asks
 * for.
 */
package flipboard.util;

import android.os.Build;

/**
 * What this device can do.
 */
public class DeviceUtil {
    /** Reader mode renders the article in a WebView with forced-dark support (Android 10 and later). */
    public static boolean supportsReaderMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
