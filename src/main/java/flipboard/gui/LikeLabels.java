/*
 * Gives the text for the like action, read from the app's like string for the given context.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigService;

/**
 * Labels of the like action.
 */
public class LikeLabels {
    /** The title of the like action for the service. */
    public static String getLikeTitle(Context context, ConfigService service) {
        return context.getString(R.string.like);
    }
}
