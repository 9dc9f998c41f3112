/*
 * Reads the toolbar's up text from the app_name string resource; getText keeps any styling in that
 * resource.
 */
package flipboard.util;

import android.content.Context;

import flipboard.app.R;

/**
 * Texts of the navigation views.
 */
public class NavigationText {
    /** The text of the toolbar's "up" logo: the app's name. */
    public static CharSequence getUpText(Context context) {
        return context.getText(R.string.app_name);
    }
}
