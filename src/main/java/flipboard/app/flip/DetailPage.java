/*
 * A page a FlipViewController can show; by default it has no inner pages, so every flip leaves it
 * for a neighbour.
 */
package flipboard.app.flip;

import android.view.View;

/**
 * One page of a detail screen, as a FlipViewController holds it.
 */
public interface DetailPage {
    View getView();

    /**
     * Turns to the page's own next or previous inner page; false when the page has none that way,
     * so the flip goes to the neighbouring page instead.
     */
    default boolean flipInside(boolean next) {
        return false;
    }
}
