/*
 * Holds an ad's id and type, the page it targets and the number of pages that must come first, its
 * tracking URLs, and either a creative FeedItem or sized image assets. Asset gives one image's URL
 * and its pixel size.
 */
package flipboard.model;

import java.util.List;

/**
 * An ad the server offers for a section's pages: its creative item or image asset, and where it may go.
 */
public class Ad {
    public int ad_id;
    public String ad_type;
    public int page;
    public int min_pages_before_shown;
    public List<String> impression_tracking_urls;
    public List<Asset> assets;
    public FeedItem item;
    /** URLs of the viewability vendors' verification scripts; null when there are none. */
    public List<String> vendor_verification_scripts;
    /** The VAST tag of a video pre-roll ad. */
    public String vast_url;

    public int getPage() {
        return page;
    }

    /** An image of the ad, in its slot's size. */
    public static class Asset {
        public String url;
        public int width;
        public int height;
    }
}
