/*
 * Reads night mode from the context's configuration, resolves colour resources through
 * ContextCompat, and shows or hides a text view by whether it has text; holds no state.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Helpers for the light and dark themes.
 */
public class DarkModeUtils {
    /** True when the context's configuration is in night mode. */
    public static boolean isDarkMode(Context context) {
        // Only the night bits are compared, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // count as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The color of the resource for the current mode (a -night resource wins in dark mode). */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Shows the text, or hides the view when the text is null or empty. */
    public static void setTextOrGone(TextView view, CharSequence text) {
        // Empty text leaves any earlier text in place, only hidden.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
