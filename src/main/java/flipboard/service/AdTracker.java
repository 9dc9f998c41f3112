/*
 * All instance state is guarded by the tracker's own lock. Callbacks, tracking and WebView
 * creation run outside that lock, either afterwards or on the main thread. Only one ad is in
 * flight at a time: readyAd holds an image or web ad, and pendingAd holds a video ad. A new ad is
 * readied when the ads arrive, when a new page shows or when an ad is discarded with readyNext
 * set. The static track methods are shared by all trackers. They skip a repeated impression or
 * metric of the same ad unless repeat is set.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.util.DebugLog;
import flipboard.util.ImageDownloader;
import flipboard.util.IntentHelper;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.jvm.functions.Function1;

/**
 * The ads of one item's pages. It asks the server for the item's ads, readies one at a time (an
 * image ad with the asset that fits the slot, a full-bleed web ad with its view, a video ad as the
 * pending ad) and says where the ready ad goes: no nearer to the last ad than the ad's
 * min_pages_before_shown, and never on a page already seen. Impressions are tracked as pages show.
 */
public class AdTracker {
    public static final DebugLog log = DebugLog.create("ads");
    /**
     * Keys have the form type:ad_id. The set is shared by every tracker in the process and never
     * cleared, so a non-repeat event of an ad is sent once per process. It is synchronized so
     * concurrent adds stay consistent.
     */
    private static final Set<String> tracked = Collections.synchronizedSet(new HashSet<String>());

    public enum AdTrackingType { IMPRESSION, CLICK, METRIC }

    /** The size of the slot an ad fills. */
    public interface SizeProvider {
        /**
         * Read when an ad is readied, so the slot size at that moment decides the asset.
         */
        Point getSize();
    }

    /** A ready ad: the ad, the image asset that fits the slot, or the view of a web ad. */
    public static class AdHolder {
        public final Ad ad;
        public Ad.Asset asset;
        /**
         * transient, so serialization skips the view.
         */
        public transient View adView;

        public AdHolder(Ad ad) {
            this.ad = ad;
        }
    }

    /** A video ad waiting for a page. */
    public Ad pendingAd;
    private final String sectionId;
    private final FeedItem item;
    private final SizeProvider sizeProvider;
    private final Function1<? super AdHolder, ?> onAdLoaded;
    /**
     * Ads from the server not yet readied, in server order.
     */
    private final ArrayDeque<Ad> queue = new ArrayDeque<>();
    /**
     * At most one ready ad; getAdForPage takes it and leaves this null.
     */
    private AdHolder readyAd;
    /**
     * Counts pages seen for the first time since the last ad page.
     */
    private int pagesSinceLastAd;
    /**
     * The base of the spacing rule: the page of the last ad shown or handed out.
     */
    private int lastAdPage;
    /**
     * Highest page reported so far; starting at -1 makes page 0 count as new.
     */
    private int lastPageShown = -1;
    /**
     * The ads request, disposed by destroy.
     */
    private Disposable request;
    /**
     * Once set, readyNext does nothing, even for an ads response that lands late.
     */
    private boolean destroyed;

    private AdTracker(String sectionId, FeedItem item, SizeProvider sizeProvider, Function1<? super AdHolder, ?> onAdLoaded) {
        this.sectionId = sectionId;
        this.item = item;
        this.sizeProvider = sizeProvider;
        this.onAdLoaded = onAdLoaded;
    }

    public static AdTracker create(String sectionId, FeedItem item, SizeProvider sizeProvider, Function1<? super AdHolder, ?> onAdLoaded) {
        return new AdTracker(sectionId, item, sizeProvider, onAdLoaded);
    }

    /**
     * Starts on the page, with the pages seen since the last ad before it, and asks the server
     * for the item's ads. column is the page's column (0 on a one-column page).
     */
    public synchronized void start(int page, int pagesSinceLastAd, int column, String adTarget, String navFrom) {
        this.pagesSinceLastAd = pagesSinceLastAd;
        // Derived from the arguments: on page 7 with 3 pages since the last ad, the last ad is
        // taken to be on page 4.
        lastAdPage = page - pagesSinceLastAd;
        log.info("start on page %d (column %d), %d pages since the last ad, target %s, from %s", page, column, pagesSinceLastAd, adTarget, navFrom);
        // The answer arrives on an io thread, because getAds subscribes on Schedulers.io. The
        // queue is filled under the lock, and then readyNext takes the lock itself. On an error
        // the queue stays empty and no ad is ever readied.
        request = FlipboardManager.getInstance().getFlapClient().getAds(sectionId, item).subscribe(ads -> {
            synchronized (AdTracker.this) {
                queue.addAll(ads);
            }
            readyNext();
        }, e -> log.warning("no ads: %s", e));
    }

    /**
     * A page is on screen with the ad placed on it (or null). A page seen for the first time
     * counts toward the spacing; an ad on it is tracked and restarts the count.
     */
    public void onPageShown(int page, Ad adOnPage, int column, Context context, String adTarget, String navFrom, Section section) {
        // Only the counters change under the lock; tracking and readying happen after it is
        // released.
        synchronized (this) {
            // Revisits and backward swipes are ignored. With lastPageShown 5, showing page 3 or
            // page 5 again changes nothing and tracks no impression.
            if (page <= lastPageShown) {
                return;
            }
            lastPageShown = page;
            if (adOnPage != null) {
                // A page with an ad resets the count. Pages 4 (ad), 5 and 6 give pagesSinceLastAd
                // 0, 1 and 2.
                pagesSinceLastAd = 0;
                lastAdPage = page;
            } else {
                pagesSinceLastAd++;
            }
        }
        if (adOnPage != null) {
            // repeat is false, so each ad's impression is sent at most once per process, even
            // across trackers.
            track(adTarget, AdTrackingType.IMPRESSION, adOnPage.impression_tracking_urls, false, adOnPage, null);
        }
        // The ready slot may have been emptied by getAdForPage since the last call, so the next
        // queued ad is tried now.
        readyNext();
    }

    public synchronized int getPagesSinceLastAd() {
        return pagesSinceLastAd;
    }

    /**
     * Hands out the ready ad, placed at max(current page + 1, last ad page + min_pages_before_shown);
     * null when no ad is ready.
     */
    public AdHolder getAdForPage(int currentPage, String adTarget, String navFrom) {
        AdHolder holder;
        synchronized (this) {
            holder = readyAd;
            if (holder == null) {
                return null;
            }
            // Handing out empties the slot; the next ad is readied on the next new page or on a
            // discard with readyNext set.
            readyAd = null;
            // Never on or before the current page. With currentPage 3, lastAdPage 2 and
            // min_pages_before_shown 4, the result is max(4, 6) = 6; with lastAdPage 0 it is
            // max(4, 4) = 4.
            holder.ad.page = Math.max(currentPage + 1, lastAdPage + holder.ad.min_pages_before_shown);
            // The placed page becomes the new base, so the next ad is spaced from it even before
            // that page is shown.
            lastAdPage = holder.ad.page;
        }
        log.info("ad %d for page %d (target %s)", holder.ad.ad_id, holder.ad.page, adTarget);
        return holder;
    }

    /** Drops the ad placed on the page (its asset failed); with readyNext, readies the next one. */
    public void discardAd(int page, boolean readyNext, String reason) {
        // Only logged; lastAdPage still points at the discarded ad's page, so spacing is still
        // measured from it.
        log.warning("ad on page %d discarded (%s)", page, reason);
        // Without readyNext nothing more happens here, and the next ad waits for the next new
        // page.
        if (readyNext) {
            readyNext();
        }
    }

    public void destroy() {
        synchronized (this) {
            // Set under the lock, so any later readyNext returns at its first check. A main-thread
            // callback that readyNext has already posted still runs.
            destroyed = true;
            queue.clear();
            readyAd = null;
            pendingAd = null;
        }
        // request is null when start was never called.
        if (request != null) {
            request.dispose();
        }
    }

    /** Readies the next ad of the queue when none is ready or pending, and tells the callback. */
    private void readyNext() {
        final AdHolder holder;
        synchronized (this) {
            // Nothing is readied while an ad is ready or a video ad is pending, and only destroy
            // clears pendingAd.
            if (destroyed || readyAd != null || pendingAd != null || queue.isEmpty()) {
                return;
            }
            Ad ad = queue.poll();
            holder = new AdHolder(ad);
            // Video ads skip asset selection and go to pendingAd instead of readyAd, so
            // getAdForPage never hands them out.
            if (ad.item != null && ad.item.isVideoAd()) {
                pendingAd = ad;
            } else {
                // Chosen with the slot size of this moment; null when the ad has no assets.
                holder.asset = fittingAsset(ad.assets);
                readyAd = holder;
            }
        }
        // Runs on the main thread, outside the lock, because it may create a WebView and it calls
        // back into UI code.
        FlipboardManager.getInstance().postOnMainThread(() -> {
            Ad ad = holder.ad;
            // Only an ad with no chosen asset whose item is an MRAID full-bleed ad gets a WebView,
            // loaded from the item's source URL.
            if (holder.asset == null && ad.item != null && ad.item.isMraidFullBleed()) {
                WebView view = new WebView(FlipboardManager.getInstance().getAppContext());
                view.loadUrl(ad.item.getSourceURL());
                holder.adView = view;
            }
            // Called for every readied ad, including a video ad, whose holder then has no asset.
            onAdLoaded.invoke(holder);
        });
    }

    /** The smallest asset that covers the slot, else the largest one; null without assets. */
    private Ad.Asset fittingAsset(List<Ad.Asset> assets) {
        if (assets == null || assets.isEmpty()) {
            return null;
        }
        // The slot size is read fresh on each call.
        Point size = sizeProvider.getSize();
        Ad.Asset best = null;
        for (Ad.Asset asset : assets) {
            boolean covers = asset.width >= size.x && asset.height >= size.y;
            boolean bestCovers = best != null && best.width >= size.x && best.height >= size.y;
            // A covering asset beats any non-covering one. Among covering assets the smaller area
            // wins; among non-covering ones the larger area wins; on equal areas the earlier asset
            // stays. For a 300x250 slot with 320x480, 300x250 and 200x200, the result is 300x250.
            // With only 200x200 and 250x100, neither covers, so 200x200 wins (40000 against
            // 25000).
            if (best == null || (covers && (!bestCovers || asset.width * asset.height < best.width * best.height))
                    || (!covers && !bestCovers && asset.width * asset.height > best.width * best.height)) {
                best = asset;
            }
        }
        return best;
    }

    /**
     * Calls the ad's tracking URLs for the event; an impression or click of an ad is sent once
     * unless repeat is set.
     */
    public static void track(String value, AdTrackingType type, List<String> urls, boolean repeat, Ad ad, Object view) {
        // A null URL list records nothing, so a later call with URLs still sends. Otherwise
        // tracked.add both checks and records the key in one step. A null ad is never
        // deduplicated.
        if (urls == null || (!repeat && ad != null && !tracked.add(type + ":" + ad.ad_id))) {
            return;
        }
        log.info("%s of ad %s (%s)", type, ad != null ? ad.ad_id : null, value);
        for (String url : urls) {
            // Each URL is fetched through ImageDownloader and the result is discarded; a failure
            // is only logged and not retried.
            ImageDownloader.download(url).subscribe(result -> { }, e -> log.warning("tracking failed: %s", e));
        }
    }

    /** Tracks a metric of a video ad (its URL). */
    public static void trackMetric(String metricUrl, Ad ad, boolean repeat, boolean openedFromBriefing) {
        if (metricUrl != null) {
            // openedFromBriefing only chooses the logged value; the URL sent is the same either
            // way.
            track(openedFromBriefing ? "briefing" : null, AdTrackingType.METRIC, Collections.singletonList(metricUrl), repeat, ad, null);
        }
    }

    /** Tracks how long a video ad played: its playback metric, once. */
    public static void trackPlaybackDuration(String metricUrl, long playedMs, Ad ad, boolean repeat, String navFrom, boolean openedFromBriefing) {
        if (metricUrl != null) {
            // Adds duration as a query parameter. With 1500 ms, m?a=1 becomes m?a=1&duration=1500
            // and m becomes m?duration=1500. openedFromBriefing is not used.
            String url = metricUrl + (metricUrl.contains("?") ? "&" : "?") + "duration=" + playedMs;
            track(navFrom, AdTrackingType.METRIC, Collections.singletonList(url), repeat, ad, null);
        }
    }

    public static void trackClick(String clickValue, List<String> clickTrackingUrls, Ad ad, boolean openedFromBriefing) {
        // repeat is always true, so every click is sent; openedFromBriefing is not used.
        track(clickValue, AdTrackingType.CLICK, clickTrackingUrls, true, ad, null);
    }

    /** Opens the ad's landing page in the app. */
    public static void openClickUrl(Activity activity, Section section, Ad ad, String clickThroughUrl) {
        if (clickThroughUrl != null) {
            // The link opens with the ad's section and the literal value "ad".
            IntentHelper.openLink(activity, section, clickThroughUrl, "ad");
        }
    }
}
