package flipboard.util;

import android.webkit.WebViewClient;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The web view client of the app's browsers: pages, links and redirects load in the web view itself.
 * Screens override onPageFinished to follow the loads.
 */
public class FlipWebViewClient extends WebViewClient {
    /** The section and item are those the page belongs to; both are null for a page of its own. */
    public FlipWebViewClient(FlipboardActivity activity, Section section, FeedItem item) {
    }
}
