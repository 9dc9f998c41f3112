/*
 * Holds one image's URLs in several sizes, its original size, colour, attribution and caption, and
 * picks the URL to load. getBestUrl scans the URLs from largest to smallest, and hasValidUrl is
 * built on it.
 */
package flipboard.model;

import android.graphics.Color;

/**
 * An image of an item or a section link.
 */
public class Image {
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String url;
    public String xlargeURL;
    public String attribution;
    public int original_width;
    public int original_height;
    public String color;
    public String type;
    public String caption;
    public boolean fromDetail;

    public Image() {
    }

    public Image(String smallURL, String mediumURL, String largeURL, String url, String xlargeURL, String attribution,
                 int width, int height, String color, String type, String caption, boolean fromDetail) {
        this.smallURL = smallURL;
        this.mediumURL = mediumURL;
        this.largeURL = largeURL;
        this.url = url;
        this.xlargeURL = xlargeURL;
        this.attribution = attribution;
        this.original_width = width;
        this.original_height = height;
        this.color = color;
        this.type = type;
        this.caption = caption;
        this.fromDetail = fromDetail;
    }

    /** The largest URL the image has, or null. */
    public String getBestUrl() {
        // The order is xlargeURL, url, largeURL, mediumURL, smallURL. Empty strings are skipped
        // like nulls, so with xlargeURL empty and url set, url is returned.
        for (String candidate : new String[]{xlargeURL, url, largeURL, mediumURL, smallURL}) {
            if (candidate != null && !candidate.isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /** The image's main colour ("#RRGGBB" in {@link #color}) as a colour int; null when it has none. */
    public Integer getBackgroundColorHint() {
        // Only null maps to null; Color.parseColor throws IllegalArgumentException for a string it
        // cannot parse.
        return color != null ? Color.parseColor(color) : null;
    }

    /**
     * True when at least one of the five URLs is non-null and non-empty.
     */
    public boolean hasValidUrl() {
        return getBestUrl() != null;
    }
}
