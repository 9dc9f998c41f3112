/*
 * Static readers of an ad model, each checking the ad for null before reading a field.
 */
package core.ads;

import java.util.List;

import flipboard.model.Vast;
import flipboard.model.VideoInfo;

/**
 * Reads a VAST ad: its tracking by event, its click tracking and its click-through. A null ad has none.
 */
public class VastUtil {
    public static VideoInfo toVideoInfo(Vast vast) {
        // A fresh VideoInfo comes back even for a null ad, so callers get an object with no
        // tracking events rather than null.
        VideoInfo info = new VideoInfo();
        if (vast != null) {
            info.tracking_events = vast.tracking_events;
        }
        return info;
    }

    public static List<String> getClickTrackingUrls(Vast vast) {
        // Returns the ad's own list, not a copy, or null for a null ad.
        return vast != null ? vast.click_tracking_urls : null;
    }

    public static String getClickThroughUrl(Vast vast) {
        return vast != null ? vast.click_through_url : null;
    }
}
