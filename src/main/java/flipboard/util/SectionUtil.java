/*
 * Counts the section's items that are videos with a video URL, and stops as soon as it finds a
 * second one.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Helpers on sections.
 */
public class SectionUtil {
    /** Next and previous video are offered in a section that holds more than one playable video. */
    public static boolean supportsVideoNavigation(Section section) {
        int videos = 0;
        for (FeedItem item : section.getItems()) {
            // Because && short-circuits, only playable videos raise the count. A section with one
            // playable video among many other items therefore returns false.
            if (item.isVideo() && item.getVideoUrl() != null && ++videos > 1) {
                return true;
            }
        }
        return false;
    }
}
