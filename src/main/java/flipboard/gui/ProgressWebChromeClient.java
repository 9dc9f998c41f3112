/*
 * Records the latest load progress that the web view reports, after the base class handles it, so
 * the value can be read later through getProgress.
 */
package flipboard.gui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A chrome client that keeps the page's load progress; subclasses show it.
 */
public class ProgressWebChromeClient extends WebChromeClient {
    private int progress;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progress = newProgress;
    }

    /** The last reported progress, 0 to 100. */
    public int getProgress() {
        return progress;
    }
}
