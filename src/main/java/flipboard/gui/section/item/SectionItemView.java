package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * One card in a section's item list.
 */
public interface SectionItemView {
    /** The card's view. */
    View getView();

    /** The item the card was last bound to. */
    FeedItem getItem();

    /** Whether the card spans the list's full width. */
    boolean isFullWidth();

    /** Shows the item of the section; does nothing unless both are given. */
    void bind(Section section, FeedItem item);

    /** Moves the card's content down by offset pixels; true when handled. */
    boolean setTopMargin(int offset);

    /** Sets the listener of the numbered component; a card without it ignores the call. */
    void setComponentClickListener(int component, View.OnClickListener onClickListener);
}
