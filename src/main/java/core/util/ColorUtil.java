/*
 * Builds colour filters for tinting drawables.
 */
package core.util;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colour helpers.
 */
public class ColorUtil {
    /** A filter that paints a drawable in the given colour, keeping its alpha. */
    public static ColorFilter createColorFilter(int color) {
        // color is a packed ARGB int, not a resource id.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
