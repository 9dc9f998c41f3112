/*
 * An item qualifies for saving only when both its id and its source URL are non-null.
 */
package flipboard.util;

import flipboard.model.FeedItem;

/**
 * Rules on feed items.
 */
public class ItemUtil {
    /** An item can be saved when it has an id and a link to save. */
    public static boolean isSaveable(FeedItem item) {
        return item.getId() != null && item.getSourceURL() != null;
    }
}
