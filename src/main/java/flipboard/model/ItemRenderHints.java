package flipboard.model;

/**
 * How the server wants an item's card drawn.
 */
public class ItemRenderHints {
    /** The card keeps the default background instead of its section's colour. */
    public boolean prefersNeutralBackgroundColor;
}
