/*
 * Wraps the FLWebView from the article_view layout. With an item, the constructor at once loads
 * the item's AMP URL or its source URL with a wide viewport. Without one, the caller loads a URL
 * or HTML itself. The last URL given to loadUrl is kept in url, so reader mode can go back to it
 * and getCurrentUrl has a fallback. A WebLoader is built over the web view with the listener and
 * with whether the view has no item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import core.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.util.WebLoader;

/**
 * A web page: an item's article (its AMP version when it has one), a URL or inline HTML, under
 * the item toolbar (or, on a large screen, the social bar). Reader mode shows the item's title
 * and text instead of the page.
 */
public class ArticleView extends FrameLayout {
    private final FLWebView webView;
    private final FeedItem item;
    private String url;
    private boolean readerMode;

    public ArticleView(Context context, WebLoader.Listener listener) {
        this(context, null, listener);
    }

    public ArticleView(Context context, FeedItem item, WebLoader.Listener listener) {
        super(context);
        this.item = item;
        LayoutInflater.from(context).inflate(R.layout.article_view, this);
        webView = findViewById(R.id.article_web_view);
        // The WebLoader is not kept in a field. Its third argument is true only for the
        // constructor without an item.
        new WebLoader(webView, listener, item == null);
        FLToolbar toolbar = findViewById(R.id.ji);
        // The layout may have no R.id.ji toolbar, so a missing one is skipped.
        if (toolbar != null) {
            toolbar.attachDetailView(this);
        }
        if (item != null) {
            loadUrl(item.isAMP() ? item.ampURL : item.getSourceURL(), true);
        }
    }

    public void loadHtml(String html) {
        // With a null base URL, relative links in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadUrl(String url, boolean useWideViewport) {
        // url is recorded when the load is requested, before the page has loaded.
        this.url = url;
        webView.getSettings().setUseWideViewPort(useWideViewport);
        webView.loadUrl(url);
    }

    public FLWebView getWebView() {
        return webView;
    }

    /** Steps back in the page's history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** The page on screen, following in-page navigation. */
    public String getCurrentUrl() {
        return webView.getUrl() != null ? webView.getUrl() : url;
    }

    public void toggleReaderMode() {
        // Reader mode needs the item's title and text, so a view without an item ignores the
        // toggle.
        if (item == null) {
            return;
        }
        readerMode = !readerMode;
        if (readerMode) {
            // Escaping keeps markup in the title or text from being parsed as HTML. A missing
            // title or text becomes an empty string.
            String title = item.getTitle() != null ? Html.escapeHtml(item.getTitle()) : "";
            String text = item.getText() != null ? Html.escapeHtml(item.getText()) : "";
            loadHtml("<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
        } else if (url != null) {
            // Reloads the stored url without going through loadUrl, so the viewport setting stays
            // as it was. If url is null, the reader HTML stays on screen.
            webView.loadUrl(url);
        }
    }
}
