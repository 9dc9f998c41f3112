/*
 * A horizontal LinearLayout whose only child is the like button, so getComponent(0) is that button
 * and any other index returns null. bind sets the icon and the selected state from item.isLiked,
 * and setInverted sets the tint. Nothing here sets a click listener.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.DarkModeUtils;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The row of actions under an item card. Component 0 is the like button, which shows whether the
 * user likes the item; the card's owner sets what a tap on it does.
 */
public class ItemActionBar extends LinearLayout {
    private final ImageView likeButton;

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        likeButton = new ImageView(context);
        likeButton.setContentDescription(context.getText(R.string.like));
        likeButton.setImageResource(R.drawable.ic_like);
        addView(likeButton);
        // The theme tint is applied during construction, so the button is coloured before any
        // setInverted call.
        setInverted(false);
    }

    /** Light icons for a coloured card background, else the theme's text colour. */
    public void setInverted(boolean inverted) {
        likeButton.setColorFilter(inverted ? Color.WHITE : DarkModeUtils.getColor(getContext(), R.color.textPrimary));
    }

    public void bind(Section section, FeedItem item) {
        // The icon and the selected state both follow isLiked. They must be rebound after the
        // liked state changes.
        likeButton.setImageResource(item.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like);
        likeButton.setSelected(item.isLiked());
    }

    /** The numbered action's view, or null. */
    public View getComponent(int component) {
        return getChildAt(component);
    }
}
