/*
 * Small static helpers: unwrap a wrapper holding a single item, and read an item's ad target.
 */
package flipboard.service;

import flipboard.model.FeedItem;

/**
 * Helpers on feed items.
 */
public class FeedItemUtils {
    /** The item to show: the single item inside a wrapper, else the item itself; null in, null out. */
    public static FeedItem unwrap(FeedItem item) {
        // A wrapper holding zero or several items is returned unchanged; a wrapper's getItems must
        // not be null, since size() is called on it.
        if (item != null && "wrapper".equals(item.getType()) && item.getItems().size() == 1) {
            return item.getItems().get(0);
        }
        return item;
    }

    /** What the item's ads are targeted at: its content service. */
    public static String getAdTarget(FeedItem item) {
        // A null item gives a null target.
        return item != null ? item.getContentService() : null;
    }
}
