/*
 * Holds a page of items, its section metadata and the next page's key.
 */
package flipboard.model;

import java.util.List;

/**
 * One page of a section's items.
 */
public class SectionPage {
    public SectionMeta meta;
    public List<FeedItem> items;
    public String nextPageKey;
}
