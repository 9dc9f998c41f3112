/*
 * Shows the given message as a long-duration toast on the given context.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class Toasts {
    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
