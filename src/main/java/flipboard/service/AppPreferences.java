/*
 * Reads the app's default SharedPreferences through the application context, and names the key of
 * the ad debug menu flag.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings.
 */
public class AppPreferences {
    public static final String KEY_ENABLE_DFP_DEBUG_MENU = "pref_key_enable_dfp_debug_menu_in_toolbar";

    public static SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(FlipboardManager.getInstance().getAppContext());
    }
}
