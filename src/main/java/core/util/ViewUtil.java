/*
 * Sets a text view's text and visibility in one call.
 */
package core.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers.
 */
public class ViewUtil {
    /** Shows the text, or hides the view when there is none. */
    public static void setText(TextView view, String text) {
        // Empty text leaves any earlier text in place, only hidden.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
