/*
 * Holds a section's id, title, tile image and item count; itemCount is boxed, so it may be null.
 */
package flipboard.model;

/**
 * The section an item such as a storyboard stands for: its tile image and item count.
 */
public class FeedSection {
    public String remoteid;
    public String title;
    public Image tileImage;
    public Integer itemCount;
}
