/*
 * Installs itself as the web view's client with JavaScript and overview mode turned on, and tells
 * its listener about the first finished page only.
 */
package flipboard.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.gui.FLWebView;

/**
 * Loads pages into a web view and tells its listener when the first page has loaded: a page
 * without an item first gets the web menu, then every page gets onLoaded.
 */
public class WebLoader extends WebViewClient {
    private final Listener listener;
    private final boolean webMenu;
    /**
     * Set on the first finished page, so redirects and later navigations never notify the listener
     * again.
     */
    private boolean loaded;

    public interface Listener {
        /** The first page finished loading. */
        void onLoaded();

        /** The toolbar can show the menu of a plain web page. */
        void onWebMenuReady();
    }

    public WebLoader(FLWebView webView, Listener listener, boolean webMenu) {
        this.listener = listener;
        this.webMenu = webMenu;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no listener the flag is never set, so nothing is recorded.
        if (loaded || listener == null) {
            return;
        }
        loaded = true;
        // The web menu is reported before onLoaded, so the listener has its toolbar menu ready
        // when it handles the load.
        if (webMenu) {
            listener.onWebMenuReady();
        }
        listener.onLoaded();
    }
}
