/*
 * Downloads the magazine document once and turns it into web-view pages that are children of this
 * frame, with only one visible at a time. pageLoad builds the pages on the main thread and is
 * cached, so later subscribers get the same page count without a second download. insertPage
 * defers itself through pageLoad until loaded is set, so pages can be queued before the document
 * arrives. flipInside moves between pages and returns false at either end.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import flipboard.app.flip.DetailPage;
import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.util.DebugLog;
import flipboard.util.ImageDownloader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import okhttp3.HttpUrl;

/**
 * An item in magazine form: the document at the item's source magazine URL, one page per
 * {@code <section>} (the whole document when it has none), shown a page at a time. Ad pages can be
 * inserted between them.
 */
public class FlipmagDetailView extends FrameLayout implements DetailPage {
    private static final DebugLog log = DebugLog.create("flipmag");
    /**
     * The match is non-greedy and DOTALL, so each section's inner HTML is taken across lines up to
     * its first closing tag. A nested section would be cut at the inner closing tag.
     */
    private static final Pattern SECTION = Pattern.compile("<section[^>]*>(.*?)</section>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private final List<View> pages = new ArrayList<>();
    private final Observable<Integer> pageLoad;
    private int currentPage;
    private boolean loaded;

    public FlipmagDetailView(Context context, FeedItem item, String sectionRemoteId) {
        super(context);
        // When a section id is given, the URL also carries sectionid.
        final String url = magazineUrl(item.getSourceMagazineURL(), sectionRemoteId);
        pageLoad = ImageDownloader.download(url).observeOn(AndroidSchedulers.mainThread()).map(result -> {
            // loaded is set first so that the insertPage calls made while building add their pages
            // directly. Otherwise they would wait on the same observable that is still running.
            loaded = true;
            if (result.getValue() != null) {
                // The body is decoded as UTF-8 whatever the response says.
                addPages(url, new String(result.getValue().first, StandardCharsets.UTF_8));
            } else {
                log.warning("magazine of %s not loaded: %s", item.getId(), result.getError());
                // On failure, a single page loads the URL live.
                insertPage(pages.size(), webPage(url, null));
            }
            return pages.size();
        }).cache();
        // cache() connects upstream on its first subscription, so this subscription starts the
        // download.
        pageLoad.subscribe(count -> log.info("%d pages", count), e -> log.error(e));
    }

    private static String magazineUrl(String url, String sectionRemoteId) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable URL or a null section id leaves the URL as it is. Otherwise
        // sectionid=<id> is appended as a query parameter.
        if (httpUrl == null || sectionRemoteId == null) {
            return url;
        }
        return httpUrl.newBuilder().addQueryParameter("sectionid", sectionRemoteId).build().toString();
    }

    private void addPages(String baseUrl, String document) {
        Matcher matcher = SECTION.matcher(document);
        // Comparing the count before and after tells whether any section matched.
        int before = pages.size();
        while (matcher.find()) {
            // Only the inner HTML of each section is kept, wrapped in a bare body, so the
            // document's head is not carried into the pages.
            insertPage(pages.size(), webPage(baseUrl, "<html><body>" + matcher.group(1) + "</body></html>"));
        }
        if (pages.size() == before) {
            insertPage(pages.size(), webPage(baseUrl, document));
        }
    }

    private FLWebView webPage(String baseUrl, String html) {
        FLWebView page = new FLWebView(getContext());
        // A null html means the page loads baseUrl live instead.
        if (html != null) {
            page.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        } else {
            page.loadUrl(baseUrl);
        }
        return page;
    }

    private void showPage(int index) {
        currentPage = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    /** Emits the number of pages once they are built, then completes. */
    public Observable<Integer> getPageLoadObservable() {
        return pageLoad;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Inserts a page (an ad) at the index, or last when the index is past the end, once the pages are built; the page on screen stays. */
    public void insertPage(int index, View page) {
        if (!loaded) {
            // The deferred call runs after loaded has been set, so it takes the direct path. If
            // pageLoad fails, the error is swallowed and the page is never added.
            pageLoad.subscribe(count -> insertPage(index, page), e -> { });
            return;
        }
        int at = Math.min(index, pages.size());
        // On page 2 of 4, inserting at 1 moves the shown index to 3, so the same page stays on
        // screen. Inserting at 3 keeps 2. With no pages yet, the shown index stays 0, which is the
        // new page.
        int shown = at <= currentPage && !pages.isEmpty() ? currentPage + 1 : currentPage;
        pages.add(at, page);
        // The child index matches the list index, so the view order mirrors pages.
        addView(page, at, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(shown);
    }

    /** Pages follow this one in the flip view now (related items). */
    public void onPagesAdded() {
        requestLayout();
    }

    @Override
    public boolean flipInside(boolean next) {
        // Only one step is taken either way. Past either end it returns false and the page on
        // screen stays.
        int target = currentPage + (next ? 1 : -1);
        if (target < 0 || target >= pages.size()) {
            return false;
        }
        showPage(target);
        return true;
    }

    @Override
    public View getView() {
        return this;
    }
}
