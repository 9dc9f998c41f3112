/*
 * Stores an on/off flag in a view tag and resolves it by walking up the view hierarchy.
 */
package flipboard.flip;

import android.view.View;
import android.view.ViewParent;

import flipboard.app.R;

/**
 * Whether a page's view tree may flip. A page turns flipping off while it is paused or hidden; a
 * flip view asks isActive before it flips.
 */
public final class FlipHelper {
    private FlipHelper() {
    }

    /** Turns flipping on or off for the view and everything inside it. */
    public static void setActive(View view, boolean active) {
        view.setTag(R.id.flip_active, active);
    }

    /** The setting of the nearest view, this one or an ancestor, that has one; true when none has. */
    public static boolean isActive(View view) {
        Object active = view.getTag(R.id.flip_active);
        if (active != null) {
            return (Boolean) active;
        }
        ViewParent parent = view.getParent();
        // The nearest setting wins. A view with no tag inside a page set to false reads false,
        // while a view set to true reads true even under an inactive page. The walk ends at a
        // parent that is not a View, such as the window root, or at a null parent.
        return !(parent instanceof View) || isActive((View) parent);
    }
}
