/*
 * Shows one feed item full screen, choosing its page from the intent extras and the item itself: a
 * zoomable image, a video, a web article, a paged magazine view, a roadblock for metered content,
 * or a section that loads until the requested item appears. A magazine page is wrapped in a
 * FlipViewController, and that controller can later gain a related-items page and inserted ad
 * pages. Ad work starts in onCreate and onResume, which call updateAdForPage on a computation
 * thread; the tracker it creates reports loaded ads through adLoadedCallback, which posts
 * insertAdPage back to the main thread, and flip events report pages shown and drive further
 * inserts. Touch handling adds pinch-to-close on large screens and swipe or overscroll-to-close
 * for items opened from a briefing. Reading time, flip count and whether the last page was reached
 * build up across onResume, onPause and flips, and are logged once in onDestroy.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.DisplayUtils;
import app.usage.UsageLogger;
import core.R;
import core.analytics.Analytics;
import core.json.JsonHelper;
import core.toolbox.SectionListener;
import core.toolbox.rx.Lifecycle;
import core.toolbox.rx.Result;
import core.util.rx.SimpleObserver;

import flipboard.app.flip.DetailPage;
import flipboard.app.flip.FlipChild;
import flipboard.app.flip.FlipEventBus;
import flipboard.app.flip.FlipEventBus.FlipEvent;
import flipboard.app.flip.FlipEventBus.FlipState;
import flipboard.app.flip.FlipViewController;
import flipboard.app.flip.ViewDetailPage;
import flipboard.gui.FLWebView;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.Toasts;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flip.TextureProvider;
import flipboard.gui.item.ArticleView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RelatedItemsPage;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.section.ItemTextFormatter;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeEvent;
import flipboard.gui.section.SectionView;
import flipboard.gui.section.item.AdItemView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.ItemFromServer;
import flipboard.service.AdTracker;
import flipboard.service.AdTracker.AdHolder;
import flipboard.service.FeedItemUtils;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section;
import flipboard.service.SectionFetcher;
import flipboard.util.DebugLog;
import flipboard.util.ErrorReporter;
import flipboard.util.FlipboardNavigator;
import flipboard.util.ImageDownloader;
import flipboard.util.IntentHelper;
import flipboard.util.ItemActionHelper;
import flipboard.util.MeteringHelper;
import flipboard.util.NavItem;
import flipboard.util.Performance;
import flipboard.util.Trace;
import flipboard.util.UsageTracker;
import flipboard.util.WebLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class DetailActivity extends ItemActivity {
    /**
     * Used only to log the page count and index each time a flip finishes on the non-single-page
     * flip view.
     */
    private static final DebugLog LOG = DebugLog.create("detail-tab");
    /**
     * Set only by createSectionPage; the section observer's posted runnables null-check it before
     * showing loading or no-content states.
     */
    SectionView sectionView;
    /**
     * Once a related-items page has been appended, insertAdPage only places image-asset ads at a
     * page index below the magazine's page count.
     */
    boolean relatedItemsAdded;
    /**
     * Read from the "flipboard_nav_from" extra in onCreate and passed on to usage logging,
     * navigation, the section view and toolbar setup.
     */
    public String navFrom;
    private boolean openedFromSStream;
    private boolean isFlipmag;
    private boolean useExitTransition;
    /**
     * Seeded from the "pages_since_last_ad" extra, refreshed from the ad tracker after each page
     * is reported shown, and handed back to the caller in finish().
     */
    int pagesSinceLastAd;
    /**
     * Ads already placed, keyed by page index inside the magazine view. SparseArray keeps keys in
     * ascending order, so keyAt(size - 1) in insertAdPage gives the highest page holding an ad.
     */
    SparseArray<Ad> adsByPage = new SparseArray<>();
    /**
     * Created lazily or replaced by updateAdForPage, which may run on a computation thread;
     * creation and replacement happen under adLock.
     */
    AdTracker adManager;
    /**
     * Non-null only when the page was built from the "detail_image_url" extra; setupActionBar then
     * offers a save action for that URL.
     */
    String detailImageUrl;
    private String flipboardButtonTitle;
    private Section originSection;
    /**
     * Pixel thresholds derived in onCreate from 14 dp and 120 dp; a downward swipe needs much less
     * travel than an upward one to close.
     */
    private float swipeDownThreshold;
    private float swipeUpThreshold;
    /**
     * Y position of the last ACTION_DOWN, compared against later events by handleSwipeDismiss.
     */
    private float touchStartY;
    /**
     * Holds the most recently built ArticleView; toolbar callbacks, touch handling and onDestroy
     * all read this field.
     */
    private ArticleView articleView;
    FlipViewController flipView;
    /**
     * The page chosen in onCreate, kept for back handling and briefing swipe-to-close checks.
     */
    private DetailPage currentDetailPage;
    /**
     * Distance in pixels between two fingers when a pinch began; 0 means no pinch is being
     * tracked.
     */
    private double pinchStartDistance;
    /**
     * True when the page is set as content directly and no FlipViewController is created in
     * onCreate.
     */
    private boolean isSinglePage;
    /**
     * The item being shown, distinct from the inherited feedItem; the section observer sets both
     * once the item is found.
     */
    FeedItem currentItem;
    /**
     * Highest pointer count seen since the last ACTION_DOWN; a pinch closes only if this is
     * exactly two.
     */
    private int maxPointerCount;
    /**
     * elapsedRealtime at the last resume or at the last logItemViewed; onPause adds the time since
     * then to timeSpentMillis.
     */
    private long resumeTimestamp;
    private long timeSpentMillis;
    /**
     * True only when the item has metering enabled and its content service matches the section's
     * service; onPause then finishes if the current flip page is a roadblock.
     */
    private boolean isMeteredItem;
    private boolean showRoadblock;
    /**
     * True while the section is being loaded or reloaded to find the requested item; a null page
     * with this flag still set does not end onCreate early.
     */
    boolean fetchNewSection;
    boolean lastPageReached = false;
    /**
     * Starts at 1 so the first page counts as viewed; each completed flip adds one, and
     * logItemViewed resets it.
     */
    int flipCount = 1;
    private boolean openedFromBriefing = false;
    /**
     * Guards creation and replacement of adManager, since updateAdForPage can run from several
     * computation-thread callbacks at once.
     */
    private final Object adLock = new Object();
    /**
     * Reports the flip view's current width and height to the ad tracker, or (0, 0) while no flip
     * view exists.
     */
    private final AdTracker.SizeProvider adSizeProvider = new AdTracker.SizeProvider() {
        @Override
        public Point getSize() {
            Point point = new Point();
            FrameLayout view = DetailActivity.this.flipView;
            if (view != null) {
                point.set(view.getWidth(), DetailActivity.this.flipView.getHeight());
            }
            return point;
        }
    };
    /**
     * Position of the item in a carousel, read from an extra; -1 when it is absent.
     */
    private int carouselPosition = -1;
    private boolean promotedItem = false;
    /**
     * Called by the ad tracker with a loaded ad. Because insertAdPage touches views, the insertion
     * is posted to the main thread rather than run here. The Kotlin function's return value is
     * null.
     */
    private Function1<AdHolder, Object> adLoadedCallback = new Function1<AdHolder, Object>() {
        @Override
        public Object invoke(AdHolder holder) {
            AdTracker.log.info("AD_RECEIVED callback with offset %s", holder.ad.min_pages_before_shown);
            FlipboardManager.getInstance().postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DetailActivity.this.insertAdPage();
                }
            });
            return null;
        }
    };

    /**
     * Finishes first, then picks the transition from the swipe direction: downward swipes and top
     * overscrolls use one pair of animations, all other dismissals the other.
     */
    private void finishWithTransition(boolean swipeDownDismiss) {
        finish();
        if (swipeDownDismiss) {
            overridePendingTransition(R.anim.n, R.anim.g);
        } else {
            overridePendingTransition(R.anim.n, R.anim.j);
        }
    }

    /**
     * Returns null with no flip view, or when the current index is not below the page count, so
     * callers can use instanceof checks without a bounds error.
     */
    private View getCurrentPageView() {
        if (this.flipView == null || this.flipView.getCurrentViewIndex() >= this.flipView.getNumberOfPages()) {
            return null;
        }
        return this.flipView.getPageView(this.flipView.getCurrentViewIndex());
    }

    /**
     * Builds the web loader listener for a new ArticleView. When the page loads, the action bar is
     * set up and reader mode is enabled; when the web menu is ready, it is attached to the
     * activity's toolbar.
     */
    private WebLoader.Listener createToolbarCallbacks(final DetailActivity activity) {
        return new WebLoader.Listener() {
            @Override
            public void onLoaded() {
                setupActionBar(activity.articleView, activity.currentItem, activity);
                refreshToolbarActions(activity.articleView);
            }

            @Override
            public void onWebMenuReady() {
                ((FLToolbar) activity.findViewById(R.id.ji)).setupWebMenu(activity.articleView, DetailActivity.this.section, "detail");
            }
        };
    }

    /**
     * Only active for briefing-opened magazine items. ACTION_DOWN records the start Y; every other
     * action compares against it. For example, with swipeDownThreshold at 28 px, touching at y=100
     * on page 0 and moving to y=130 gives 30 > 28 and closes with the downward transition. On the
     * last page, an upward move larger than swipeUpThreshold closes with the other transition.
     */
    private void handleSwipeDismiss(MotionEvent event) {
        if (this.openedFromBriefing && this.isFlipmag && (this.currentDetailPage instanceof FlipmagDetailView)) {
            FlipmagDetailView flipmagDetailView = (FlipmagDetailView) this.currentDetailPage;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartY = event.getY();
                return;
            default:
                if (flipmagDetailView.getCurrentPage() == 0 && event.getY() - this.touchStartY > this.swipeDownThreshold) {
                    finishWithTransition(true);
                    return;
                } else if (flipmagDetailView.getCurrentPage() == flipmagDetailView.getPageCount() - 1 && this.touchStartY - event.getY() > this.swipeUpThreshold) {
                    finishWithTransition(false);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * An image URL takes priority over HTML, and HTML over an open URL. If none of these keys is
     * present, the ViewDetailPage wraps a null child. onCreate calls this only when an image or
     * open-URL extra exists.
     */
    private DetailPage createPageFromExtras(Bundle extras) {
        FrameLayout child = null;
        if (extras.containsKey("detail_image_url")) {
            // Clears allowPageFlip for image pages, as createPageForItem does for image items.
            this.allowPageFlip = false;
            this.detailImageUrl = extras.getString("detail_image_url");
            ImageDetailView imageDetailView = new ImageDetailView(this, this.detailImageUrl, null);
            imageDetailView.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    DetailActivity.this.finish();
                }
            });
            child = imageDetailView;
            // finish() applies its exit animation only when this flag is set.
            this.useExitTransition = true;
        } else {
            ArticleView articleView;
            if (extras.containsKey("flipmag_show_html")) {
                articleView = new ArticleView(this, createToolbarCallbacks(this));
                this.articleView = articleView;
                child = articleView;
                articleView.loadHtml(extras.getString("flipmag_show_html"));
            } else if (extras.containsKey("detail_open_url")) {
                articleView = new ArticleView(this, createToolbarCallbacks(this));
                this.articleView = articleView;
                child = articleView;
                // The wide viewport stays on unless the extra explicitly says false.
                articleView.loadUrl(extras.getString("detail_open_url"), extras.getBoolean("use_wide_viewport", true));
            }
        }
        return new ViewDetailPage(child);
    }

    /**
     * Configures whichever bar the view contains. If the item has an id and the view has a social
     * bar, that bar is filled in; otherwise, if the view has a toolbar, its menu, back button and
     * mode are set up. Items opened from a briefing or shown in preview get a non-interactive bar.
     * Static, so it reads all its state from the passed activity.
     */
    public static void setupActionBar(final View view, final FeedItem currentItem, final DetailActivity activity) {
        if (!(currentItem == null || currentItem.getId() == null || view.findViewById(R.id.og) == null)) {
            SocialBarTablet socialBarTablet = view.findViewById(R.id.og);
            socialBarTablet.setVisibility(View.VISIBLE);
            FeedItem feedItem = activity.section.findItem(currentItem.getId());
            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);
            // If the section holds the same id as an album, the section's copy is used instead of
            // the passed item.
            socialBarTablet.setItem(feedItem != null && feedItem.isAlbum() ? feedItem : currentItem, activity.section, !(openedFromBriefing || activity.isPreview));
            if (activity.openedFromSStream && activity.originSection != null) {
                socialBarTablet.setOrigin(activity.originSection, activity.navFrom, activity.flipboardButtonTitle);
            }
        } else if (view.findViewById(R.id.ji) != null) {
            FLToolbar toolbar = view.findViewById(R.id.ji);
            Menu menu = toolbar.getMenu();
            // With a known feedItem the full item menu is used. With only an image URL, a single
            // save entry is added that acts on a synthetic item built around that URL.
            if (activity.feedItem != null) {
                setupToolbarForItem(toolbar, activity);
            } else if (activity.detailImageUrl != null) {
                menu.add(Menu.NONE, FLToolbar.saveItemId, Menu.NONE, R.string.p8);
                toolbar.addMenuListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Other menu ids are left unhandled by this listener (false).
                        if (item.getItemId() != FLToolbar.saveItemId) {
                            return false;
                        }
                        FeedItem imageItem = new FeedItem("synthetic-client-unknown-item-type");
                        imageItem.setImage(new Image(null, null, null, activity.detailImageUrl, null, null, 0, 0, null, null, null, true));
                        imageItem.setSourceURL(activity.detailImageUrl);
                        ItemActionHelper.perform(activity, imageItem, activity.section);
                        return true;
                    }
                });
            }
            // The second flag is the inverse of showInApp, and navFrom is passed only in preview
            // mode.
            toolbar.configure(true, !activity.showInApp, activity.isPreview ? activity.navFrom : null);
            if (activity.openedFromSStream && activity.originSection != null) {
                toolbar.setupBackButton(activity.originSection, activity.navFrom, activity.flipboardButtonTitle);
            }
        }
    }

    /**
     * Registers the observer before the load call, then returns a loading section view as the
     * page. Each END_UPDATE removes the observer and looks up currentItemId. When the item is
     * found, the real page replaces the content on the main thread. When it is not, the observer
     * is re-added and loadMore runs after 50 ms. This repeats until the item appears, the section
     * is empty or at its end, or 40 updates have passed; then no-content is shown.
     */
    private DetailPage createSectionPage() {
        this.section.addObserver(new SectionListener<Section, Section.Message, Object>() {
            // Counts END_UPDATE events across retries, since the same observer instance is
            // re-added each time.
            int attempts;

            @Override
            public void onEvent(Section section, Section.Message event, final Object result) {
                switch (event) {
                    case IN_PROGRESS:
                        DetailActivity.this.flipboardManager.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The IN_PROGRESS payload must be exactly Boolean.TRUE for the
                                // loading state to be shown.
                                if (Boolean.TRUE.equals(result) && DetailActivity.this.sectionView != null) {
                                    DetailActivity.this.sectionView.showLoading();
                                }
                            }
                        });
                        return;
                    case END_UPDATE:
                        this.attempts++;
                        // Removed first so each update is handled once; it is added back only on
                        // the retry path below.
                        DetailActivity.this.section.removeObserver(this);
                        DetailActivity.this.fetchNewSection = false;
                        if (DetailActivity.this.section.hasItems()) {
                            DetailActivity.this.feedItem = DetailActivity.this.section.findItem(DetailActivity.this.currentItemId);
                            // Stores the unwrapped item, so feedItem may differ from the entry the
                            // section holds.
                            DetailActivity.this.feedItem = FeedItemUtils.unwrap(DetailActivity.this.feedItem);
                            if (DetailActivity.this.feedItem != null) {
                                DetailActivity.this.currentItem = DetailActivity.this.feedItem;
                                if (!DetailActivity.this.isFinishing()) {
                                    DetailActivity.this.flipboardManager.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because the posted runnable can run
                                            // after the activity has started finishing.
                                            if (!DetailActivity.this.isFinishing()) {
                                                // Albums are not shown here: they are reopened
                                                // through the navigator and this activity closes.
                                                if (DetailActivity.this.feedItem.isAlbum()) {
                                                    FlipboardNavigator.openItem(DetailActivity.this.feedItem, DetailActivity.this, DetailActivity.this.navFrom);
                                                    DetailActivity.this.finish();
                                                    return;
                                                }
                                                DetailPage page = DetailActivity.this.createPageForItem(DetailActivity.this.feedItem);
                                                // Orientation is applied after createPageForItem,
                                                // because that call sets isFlipmag, which
                                                // applyOrientation reads.
                                                DetailActivity.this.applyOrientation();
                                                DetailActivity.this.showPage(page);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            DebugLog.main.warning("Section has no items in detailview");
                        }
                        if (DetailActivity.this.feedItem == null) {
                            // Stops retrying once the section has no items, has reached its end,
                            // or this is the 40th update or later. For example, on the 40th
                            // END_UPDATE without the item, attempts becomes 40 and no-content is
                            // shown.
                            if (!DetailActivity.this.section.hasItems() || this.attempts >= 40 || DetailActivity.this.section.isEndReached()) {
                                DebugLog.main.warning("DetailView is null after section load, showing no-content view instead");
                                if (!DetailActivity.this.isFinishing()) {
                                    DetailActivity.this.flipboardManager.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DetailActivity.this.sectionView != null) {
                                                DetailActivity.this.sectionView.showNoContent();
                                            }
                                        }
                                    });
                                    return;
                                }
                                return;
                            }
                            // retry until the section has loaded the requested item
                            DetailActivity.this.fetchNewSection = true;
                            DetailActivity.this.section.addObserver(this);
                            // The 50 ms delay schedules the next page fetch rather than calling it
                            // from inside the observer callback.
                            DetailActivity.this.flipboardManager.postDelayed(50L, new Runnable() {
                                @Override
                                public void run() {
                                    SectionFetcher.loadMore(DetailActivity.this.section);
                                }
                            });
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        SectionFetcher.load(this.section, false);
        this.sectionView = new SectionView(this, this.section, null, this.navFrom, false);
        this.sectionView.showLoading();
        // Set up as a single page by onCreate; showPage later swaps the content for the real item.
        return new ViewDetailPage(this.sectionView);
    }

    /**
     * Builds the item menu only when feedItem exists, taking reply ability from its primary item,
     * then tints icons either way. Always returns true.
     */
    private static boolean setupToolbarForItem(FLToolbar toolbar, DetailActivity activity) {
        if (activity.feedItem != null) {
            ItemFromServer itemFromServer = activity.feedItem.getPrimaryItem();
            boolean canReply = itemFromServer.getCanReply();
            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);
            toolbar.setupItemMenu(activity.section, activity.feedItem, true, canReply, activity.feedItem, "detail", !openedFromBriefing && !activity.isPreview);
        }
        toolbar.tintMenuIcons();
        return true;
    }

    /**
     * Logs the item once with the accumulated counters, then resets them so a later view starts
     * fresh. Page count is nonzero only for magazine views. Time outside 0 to 43,200,000 ms (12
     * hours) is reported as an error and sent as 0. For example, -5 ms or 50,000,000 ms are both
     * logged as 0.
     */
    private void logItemViewed(FeedItem item, View pageView) {
        if (item != null) {
            int pageCount = 0;
            if (pageView instanceof FlipmagDetailView) {
                pageCount = ((FlipmagDetailView) pageView).getPageCount();
            }
            long reportedTimeSpent = this.timeSpentMillis;
            if (reportedTimeSpent > 43200000L || reportedTimeSpent < 0L) {
                ErrorReporter.report(new IllegalStateException("time_spent on item_viewed event is too high/low to be accurate"), "time_spent=" + reportedTimeSpent);
                reportedTimeSpent = 0L;
            }
            // The action-controller flag is false when no controller exists.
            UsageLogger.logItemViewed(item, this.section, this.lastPageReached, this.flipCount, pageCount, reportedTimeSpent, this.navFrom, null, getActionController() != null ? getActionController().isActive() : false, this.carouselPosition, this.promotedItem);
            this.lastPageReached = false;
            this.flipCount = 1;
            this.timeSpentMillis = 0L;
            this.resumeTimestamp = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Only acts when the view contains the toolbar.
     */
    private static void refreshToolbarActions(View view) {
        if (view.findViewById(R.id.ji) != null) {
            ((FLToolbar) view.findViewById(R.id.ji)).enableReaderModeItem();
        }
    }

    /**
     * Only reached when the initial flip page is a FlipmagDetailView, because the cast below
     * depends on it. The related-items request is tied to that view's page-load observable, and
     * results are handled on the main thread for as long as the activity lifecycle binding allows.
     */
    private void loadRelatedItems() {
        final FlipmagDetailView flipmagDetailView = (FlipmagDetailView) this.flipView.getCurrentView().getChild();
        FlipboardManager.getInstance().getApi().fetchRelatedItems(this.currentItem, flipmagDetailView.getPageLoadObservable()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FeedItem>() {
            @Override
            public void accept(FeedItem item) {
                // Picks up to five items: a lead item first if one is found, then posts with
                // non-empty titles not already in this section, in list order. A page is added
                // only with at least three items. For example, a lead plus two qualifying posts
                // gives three and adds the page; a lead plus one does not.
                int slotsLeft = 5;
                List<FeedItem> allArticles = item.getItems();
                List<FeedItem> items = new ArrayList<>();
                FlipboardManager.getInstance().getUser();
                FeedItem lead = ItemTextFormatter.findLeadItem(allArticles, 20);
                if (lead != null) {
                    items.add(lead);
                    slotsLeft = 5 - 1;
                }
                for (FeedItem candidate : allArticles) {
                    if (slotsLeft <= 0) {
                        break;
                    } else if (candidate != lead && candidate.isPost() && !TextUtils.isEmpty(candidate.getTitle()) && !DetailActivity.this.section.containsItem(candidate)) {
                        items.add(candidate);
                        slotsLeft--;
                    }
                }
                if (items.size() >= 3) {
                    RelatedItemsPage page = RelatedItemsPage.create(DetailActivity.this, item.getTitle(), items, DetailActivity.this.section, DetailActivity.this.currentItem, DetailActivity.this.navFrom);
                    // The related page is appended after the magazine; the magazine view is then
                    // told its flip container gained pages.
                    DetailActivity.this.flipView.addPage(page, null);
                    View child = DetailActivity.this.flipView.getCurrentView().getChild();
                    if (child instanceof FlipmagDetailView) {
                        ((FlipmagDetailView) child).onPagesAdded();
                    }
                    // From here on, insertAdPage restricts where asset ads may go.
                    DetailActivity.this.relatedItemsAdded = true;
                }
            }
        }).compose(Lifecycle.bind(this)).subscribe(new SimpleObserver<>());
    }

    private void markItemRead(View targetView, FeedItem item, Section section) {
        // Only readable, unread items are marked.
        if (item != null && item.getCanRead() && !item.isRead()) {
            FlipboardManager.getInstance().markRead(section, item);
            FlipboardManager.getInstance().markRead(section, null);
        }
    }

    /**
     * Magazines use the inherited orientation rule, except one manufacturer and model pair that is
     * locked to portrait. Every other page follows the user's orientation setting.
     */
    @Override
    protected void applyOrientation() {
        if (this.isFlipmag) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    protected String getShareUrl() {
        // Falls back to the inherited share URL unless the current item has an article with a URL.
        if (this.currentItem == null || this.currentItem.getArticle() == null || this.currentItem.getArticle().url == null) {
            return super.getShareUrl();
        }
        return this.currentItem.getArticle().url;
    }

    /**
     * Branch order matters. An item with a source magazine URL becomes a magazine view only when
     * metering allows some access; otherwise it falls through. The later branches test image, then
     * video, then AMP; AMP and all remaining items get the same ArticleView. Returns null only for
     * a null item. Side effects: isFlipmag, allowPageFlip, useExitTransition and articleView may
     * be set.
     */
    DetailPage createPageForItem(FeedItem feedItem) {
        DetailPage detailPage;
        if (feedItem == null) {
            return null;
        }
        MeteringHelper.AccessLevel meteringStatus = MeteringHelper.getAccessLevel(this, feedItem);
        if (feedItem.getSourceMagazineURL() != null && meteringStatus != MeteringHelper.AccessLevel.NONE) {
            FlipmagDetailView flipmagDetail = new FlipmagDetailView(this, feedItem, this.section != null ? this.section.getRemoteId() : null);
            this.isFlipmag = true;
            detailPage = flipmagDetail;
        } else if (feedItem.isImage()) {
            this.allowPageFlip = false;
            ImageDetailView imageDetail = new ImageDetailView(this, this.section, feedItem);
            imageDetail.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    DetailActivity.this.finish();
                }
            });
            detailPage = new ViewDetailPage(imageDetail);
            this.useExitTransition = true;
        } else if (feedItem.isVideo()) {
            // The inflated layout's root must be a VideoDetailView for this cast to succeed.
            VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.y0, null);
            videoDetailView.setItem(feedItem);
            detailPage = new ViewDetailPage(videoDetailView);
        } else if (feedItem.isAMP()) {
            this.articleView = new ArticleView(this, feedItem, createToolbarCallbacks(this));
            detailPage = new ViewDetailPage(this.articleView);
        } else {
            this.articleView = new ArticleView(this, feedItem, createToolbarCallbacks(this));
            detailPage = new ViewDetailPage(this.articleView);
        }
        if (this.openedFromBriefing && this.articleView != null) {
            // repeated over-scrolling at the top or bottom of the article closes it
            this.articleView.getWebView().overScrollListener = new FLWebView.OverScrollListener() {
                // Counts consecutive vertically clamped overscrolls; any unclamped overscroll
                // resets it. On the fifth in a row, t == 0 (at the top) closes with the downward
                // transition, anything else with the other one. For example, five clamped events
                // at t=0 finish with the swipe-down animation.
                private int overScrollCount = 0;

                @Override
                public void onOverScroll(int l, int t, boolean clampedX, boolean clampedY) {
                    if (clampedY) {
                        this.overScrollCount++;
                        if (this.overScrollCount >= 5) {
                            DetailActivity.this.finishWithTransition(t == 0);
                            return;
                        }
                        return;
                    }
                    this.overScrollCount = 0;
                }
            };
        }
        return detailPage;
    }

    /**
     * When subscribing and the service config has a subscribe link, that link goes to the URL
     * handler first. Only if it is not handled is ServiceLoginActivity started, with the exit path
     * recorded on the nav item, and this activity finishes. A handled link leaves this activity
     * open.
     */
    void startServiceLogin(NavItem navItem, String service, boolean subscribe) {
        boolean openedLogin = false;
        String openedFrom = navItem.getViewType().toString();
        if (subscribe) {
            ConfigService configService = FlipboardManager.getInstance().getConfigService(service);
            if (configService != null && !TextUtils.isEmpty(configService.subscribeWebLink)) {
                openedLogin = FlipboardUrlHandler.handle(this, Uri.parse(configService.subscribeWebLink), openedFrom, null);
            }
        }
        if (!openedLogin) {
            Intent loginIntent = new Intent(this, ServiceLoginActivity.class);
            loginIntent.putExtra("service", service);
            loginIntent.putExtra("extra_nav_from", openedFrom);
            if (subscribe) {
                loginIntent.putExtra("subscribe", true);
                navItem.setExitPath(MeteringHelper.ExitPath.subscribe);
            } else {
                navItem.setExitPath(MeteringHelper.ExitPath.signIn);
            }
            loginIntent.putExtra("extra_usage_login_opened_from", openedFrom);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * On small screens or single pages, this only updates allowPageFlip. On large multi-page
     * screens it tracks a two-finger pinch: the content shrinks with the fingers, and releasing
     * closes the detail. Swipe-to-close runs next, and IllegalArgumentException from the view
     * dispatch is logged and the event reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!FlipboardManager.getInstance().isLargeScreen() || this.isSinglePage) {
            if (this.articleView != null) {
                // Flipping is allowed when there is no web view, the web view is scrolled fully
                // left, or more than one finger is down.
                this.allowPageFlip = this.articleView.getWebView() == null || this.articleView.getWebView().getScrollX() == 0 || event.getPointerCount() > 1;
            }
        } else {
            // pinching the page closes the detail view
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Reset on each new gesture so a pinch that ever used three fingers cannot close
                // the view.
                this.maxPointerCount = event.getPointerCount();
            } else {
                this.maxPointerCount = Math.max(event.getPointerCount(), this.maxPointerCount);
            }
            int action = event.getAction();
            if (event.getPointerCount() == 2) {
                float deltaX = Math.abs(event.getX(0) - event.getX(1));
                float deltaY = Math.abs(event.getY(0) - event.getY(1));
                // Euclidean distance between the two pointers; for dx=300 and dy=400 this is 500
                // px.
                double currentPinchDistance = Math.sqrt(Math.pow(deltaX, 2.0d) + Math.pow(deltaY, 2.0d));
                ViewGroup contentView = (ViewGroup) getContentView();
                if (contentView == null || contentView.getChildCount() == 0) {
                    // Without a content child there is nothing to scale, so the event is consumed
                    // as unhandled without further dispatch.
                    return false;
                }
                View contentChild = contentView.getChildAt(0);
                if (this.pinchStartDistance > 0.0d) {
                    // Capped at 1 so the page only shrinks. For example, a pinch that started at
                    // 400 px and is now 300 px scales the content to 0.75.
                    float scale = Math.min(1.0f, (float) (currentPinchDistance / this.pinchStartDistance));
                    contentChild.setScaleX(scale);
                    contentChild.setScaleY(scale);
                }
                // The start distance is captured when the second finger lands, or on a down that
                // already has two pointers.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    this.pinchStartDistance = currentPinchDistance;
                }
                // On release, the view closes only if a pinch was started, the fingers did not end
                // more than 10% further apart than they began, and exactly two fingers were used.
                // For example, from 400 px, releasing at 430 px (below 440) closes; releasing at
                // 450 px just resets tracking.
                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    if (this.pinchStartDistance <= 0.0d || currentPinchDistance > this.pinchStartDistance * 1.1d || this.maxPointerCount != 2) {
                        this.pinchStartDistance = 0.0d;
                    } else {
                        // In-app views finish with the exit animation; otherwise closeDetail
                        // handles it.
                        if (this.showInApp) {
                            this.useExitTransition = true;
                            finish();
                        } else {
                            closeDetail();
                        }
                        return true;
                    }
                }
            }
        }
        // Runs for every event that did not already close the view through a pinch.
        handleSwipeDismiss(event);
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            DebugLog.main.error(e);
            return false;
        }
    }

    @Override
    public List<FeedItem> getCurrentItems() {
        // The list holds currentItem even when it is null.
        return Collections.singletonList(this.currentItem);
    }

    /**
     * Magazine pages get their own FlipViewController that counts completed flips into flipCount;
     * any other page becomes the content view directly. Called from the section observer once the
     * requested item is found.
     */
    void showPage(DetailPage detailPage) {
        if (detailPage instanceof FlipmagDetailView) {
            this.flipView = new FlipViewController(this, TextureProvider.get()) {
                @Override
                protected int getCancelDistance() {
                    return this.cancelDistance;
                }

                @Override
                protected boolean shouldShowFlipHint() {
                    return false;
                }

                @Override
                protected void onFlipHintShown() {
                }

                @Override
                protected int getDesiredNumberOfTextures() {
                    // Asks for four textures, the same count onCreate uses for its flip view.
                    return 4;
                }
            };
            FlipEventBus.getEvents().filter(new Predicate<FlipEvent>() {
                @Override
                public boolean test(FlipEvent event) {
                    // Only flips of this activity's own controller that are about to complete are
                    // counted.
                    return event.source == DetailActivity.this.flipView && event.state == FlipState.FLIP_WILL_COMPLETE;
                }
            }).compose(Lifecycle.bind(this)).doOnNext(new Consumer<FlipEvent>() {
                @Override
                public void accept(FlipEvent value) {
                    DetailActivity.this.flipCount++;
                }
            }).subscribe(new SimpleObserver<FlipEvent>() {
                @Override
                public void onError(Throwable e) {
                }
            });
            this.flipView.setShouldHaveFlipToRefresh(false);
            this.flipView.addInitialPage(detailPage, null);
            attachFlipView(this.flipView);
            setContentView(this.flipView);
            return;
        }
        setContentView(detailPage.getView());
    }

    /**
     * Before finishing, posts the section's reading time: timeSpent plus, when activeSince is set,
     * the milliseconds since then. For example, timeSpent 2000 with activeSince 10,000 ms ago
     * posts 12,000. The result carries pagesSinceLastAd back to the caller with result code 3. The
     * exit animation is applied only after super.finish() and only when useExitTransition is set.
     */
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The time posted for the section includes the stretch since the last resume when
        // activeSince is set.
        if (this.section != null) {
            long accumulatedElapsed = this.timeSpent;
            if (this.activeSince > 0L) {
                accumulatedElapsed += System.currentTimeMillis() - this.activeSince;
            }
            SectionEvents.bus.post(new SectionTimeEvent(this.section.getSectionId(), accumulatedElapsed));
        }
        resultIntent.putExtra("pages_since_last_ad", this.pagesSinceLastAd);
        setResult(3, resultIntent);
        super.finish();
        if (this.useExitTransition) {
            overridePendingTransition(0, R.anim.b);
        }
    }

    /**
     * Runs off the main thread. Creates the ad tracker if none exists, or replaces it when force
     * is true, re-checking under adLock so two concurrent calls create only one. Only a newly
     * created tracker is started, from currentPage and the carried-over pagesSinceLastAd. If the
     * current flip child is a magazine, its own current page (not currentPage) is reported shown
     * and pagesSinceLastAd is refreshed.
     */
    void updateAdForPage(int currentPage, boolean force) {
        FeedItem item = this.currentItem;
        boolean createdNewAd = false;
        if (item != null && this.flipView != null) {
            if (this.adManager != null) {
                if (force) {
                    synchronized (this.adLock) {
                        // The old tracker is destroyed before its replacement is stored, so only
                        // one is live afterwards.
                        this.adManager.destroy();
                        this.adManager = AdTracker.create(this.section.getSectionId(), item, this.adSizeProvider, this.adLoadedCallback);
                        createdNewAd = true;
                    }
                }
            } else {
                synchronized (this.adLock) {
                    if (this.adManager == null) {
                        this.adManager = AdTracker.create(this.section.getSectionId(), item, this.adSizeProvider, this.adLoadedCallback);
                        createdNewAd = true;
                    }
                }
            }
            if (createdNewAd) {
                this.adManager.start(currentPage, this.pagesSinceLastAd, 0, FeedItemUtils.getAdTarget(item), null);
            }
            View view = this.flipView.getCurrentView().getChild();
            if (view instanceof FlipmagDetailView) {
                int page = ((FlipmagDetailView) view).getCurrentPage();
                // Passes any ad already placed on this page, or null if none.
                this.adManager.onPageShown(page, this.adsByPage.get(page), 0, this, FeedItemUtils.getAdTarget(item), null, null);
                this.pagesSinceLastAd = this.adManager.getPagesSinceLastAd();
            }
        }
    }

    /**
     * Does nothing while a flip is running, or when the current flip child is not a magazine. If
     * the tracker has an ad for the current page, that ad is placed: an image-asset ad after its
     * image downloads, or a full-bleed MRAID ad whose view is ready. If there is none, a pending
     * video ad may be placed instead. Every placement is recorded in adsByPage under its page.
     */
    void insertAdPage() {
        Trace.mark("tryInsertAdPage");
        if (this.flipView.getRunningFlips() == 0) {
            final View detailItem = this.flipView.getCurrentView().getChild();
            if (detailItem instanceof FlipmagDetailView) {
                final FlipmagDetailView flipmagView = (FlipmagDetailView) detailItem;
                int currentPage = flipmagView.getCurrentPage();
                final AdHolder ad = this.adManager.getAdForPage(currentPage, FeedItemUtils.getAdTarget(this.currentItem), null);
                if (ad != null) {
                    final int page = ad.ad.getPage();
                    if (ad.asset != null) {
                        int pageCount = flipmagView.getPageCount();
                        // Before related items are added, any page is allowed; afterwards, only
                        // pages below the magazine's page count.
                        if (!this.relatedItemsAdded || page < pageCount) {
                            (ad.asset.url != null ? ImageDownloader.download(ad.asset.url).observeOn(AndroidSchedulers.mainThread()).compose(Lifecycle.bind(this)).doOnNext(new Consumer<Result<Pair<byte[], String>>>() {
                                @Override
                                public void accept(Result<Pair<byte[], String>> imageResult) {
                                    if (imageResult.getValue() == null) {
                                        // A download result with no value goes to onError, which
                                        // discards the ad for that page.
                                        throw new RuntimeException("unsuccessful download of ad");
                                    }
                                }
                            }) : Observable.<Result<Pair<byte[], String>>>empty()).subscribe(new SimpleObserver<Result<Pair<byte[], String>>>() {
                                @Override
                                public void onComplete() {
                                    // Recording the ad in adsByPage lets later onPageShown calls
                                    // and the pending-ad target calculation see it.
                                    DetailActivity.this.adsByPage.put(page, ad.ad);
                                    AdItemView adView = (AdItemView) View.inflate(DetailActivity.this, R.layout.r1, null);
                                    adView.setAdHolder(DetailActivity.this.section, ad);
                                    adView.setVideoInfo(ad.ad);
                                    adView.setItem(DetailActivity.this.section, DetailActivity.this.currentItem);
                                    flipmagView.insertPage(page, adView);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AdTracker.log.error(e);
                                    DetailActivity.this.adManager.discardAd(page, true, null);
                                }
                            });
                        }
                    } else if (ad.ad.item != null && ad.adView != null && ad.ad.item.isMraidFullBleed()) {
                        this.adsByPage.put(page, ad.ad);
                        flipmagView.insertPage(page, ad.adView);
                    }
                } else {
                    // No ad for this page: try to place the tracker's pending video ad no earlier
                    // than its minimum gap after the last placed ad, and no earlier than the next
                    // page.
                    Ad mostRecentAdEncountered = this.adManager.pendingAd;
                    if (mostRecentAdEncountered != null) {
                        int mostRecentAdPage = 0;
                        if (this.adsByPage.size() > 0) {
                            mostRecentAdPage = this.adsByPage.keyAt(this.adsByPage.size() - 1);
                        }
                        // If no ad has been placed yet, the gap counts from page 0. For example,
                        // last ad on page 2, min gap 3, current page 4: max(5, 5) = 5, and since 5
                        // <= 4 + 1 the ad goes on page 5 if the magazine has more than five pages.
                        // With last ad on page 3, gap 4, current page 5: target 7 exceeds 6, so
                        // nothing is inserted yet.
                        int target = Math.max(mostRecentAdPage + mostRecentAdEncountered.min_pages_before_shown, flipmagView.getCurrentPage() + 1);
                        if (target < flipmagView.getPageCount() && target <= currentPage + 1 && mostRecentAdEncountered.item != null && mostRecentAdEncountered.item.isVideoAd()) {
                            this.adsByPage.put(target, mostRecentAdEncountered);
                            VideoAdItemView videoAdItemView = (VideoAdItemView) LayoutInflater.from(this).inflate(R.layout.Q1, flipmagView, false);
                            videoAdItemView.setItem(this.section, mostRecentAdEncountered.item);
                            flipmagView.insertPage(target, videoAdItemView);
                            // Cleared so the same pending ad is placed only once.
                            this.adManager.pendingAd = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Back first tries to go back in the article's web history, for a single article page or the
     * current flip page. Failing that, it removes the top back-stack fragment if one is found.
     * Only then does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (this.isSinglePage && this.currentDetailPage != null && (this.currentDetailPage.getView() instanceof ArticleView)) {
            if (((ArticleView) this.currentDetailPage.getView()).goBack()) {
                return;
            }
        } else if ((getCurrentPageView() instanceof ArticleView) && ((ArticleView) getCurrentPageView()).goBack()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The fragment is looked up by the back-stack entry's id; if none matches, back falls
            // through to the default.
            FragmentManager.BackStackEntry stackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(stackEntry.getId());
            if (fragment != null) {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.remove(fragment);
                t.commit();
                getSupportFragmentManager().popBackStackImmediate();
                return;
            }
        }
        super.onBackPressed();
    }

    public void onCloseCornerPressed(View v) {
        closeDetail();
    }

    /**
     * Layout is refreshed after the inherited handling, since the activity handles these
     * configuration changes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    /**
     * Builds the page in stages. It leaves early if finishing, if there is neither a section nor
     * more than one extra, or if the app state reports "disabled". It then reads extras, works out
     * metering, and resolves the current item from saved state, the section, or saved JSON. A page
     * is chosen in order: roadblock, image or URL extras, section fetch, item page. A missing page
     * without a pending fetch finishes with an error report. Otherwise the content is set, and ad
     * tracking is wired when both feedItem and a flip view exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String currentItemId;
        DetailPage detailPage;
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            Bundle intentExtras = getIntent().getExtras();
            if (this.section != null || (intentExtras != null && intentExtras.size() > 1)) {
                if (!FlipboardManager.getInstance().getAppState().isEnabled()) {
                    String appStatus = FlipboardManager.getInstance().getAppState().getStatus();
                    if (appStatus != null && appStatus.equals("disabled")) {
                        Toasts.showError(this, getResources().getString(R.string.Z5));
                        finish();
                        return;
                    }
                }
                setFullScreenMode(true);
                this.openedFromBriefing = getIntent().getBooleanExtra("opened_from_briefing", this.openedFromBriefing);
                this.swipeDownThreshold = DisplayUtils.dpToPx(this, 14.0f);
                this.swipeUpThreshold = DisplayUtils.dpToPx(this, 120.0f);
                this.pagesSinceLastAd = intentExtras.getInt("pages_since_last_ad");
                this.promotedItem = intentExtras.getBoolean("extra_item_promoted");
                this.carouselPosition = intentExtras.getInt("position_in_round_up_item_carousel", -1);
                boolean cameFromWidget = intentExtras.getBoolean("extra_opened_from_widget", false);
                // A widget launch always turns showInApp off.
                this.showInApp &= !cameFromWidget;
                if (this.feedItem != null) {
                    // fromSectionService is true when the item's content service equals the
                    // section's service. The roadblock also covers phones when the item's service
                    // is a metered one, even if it differs from the section's.
                    boolean fromSectionService = this.feedItem.getContentService() != null && this.feedItem.getContentService().equals(this.section.getService());
                    this.isMeteredItem = this.feedItem.getMeteringEnabled() && fromSectionService;
                    this.showRoadblock = this.feedItem.getMeteringEnabled() && (fromSectionService || (FlipboardManager.getInstance().isPhone() && FlipboardManager.getInstance().isMeteredService(this.feedItem.getContentService())));
                }
                // A saved item id takes priority over the one in the launching intent.
                if (savedInstanceState == null || !savedInstanceState.containsKey("extra_current_item")) {
                    currentItemId = intentExtras.getString("extra_current_item");
                } else {
                    currentItemId = savedInstanceState.getString("extra_current_item");
                }
                if (this.section != null) {
                    this.currentItem = this.section.findItem(currentItemId);
                    this.currentItem = FeedItemUtils.unwrap(this.currentItem);
                    // If the section no longer holds the item after a restore, it is rebuilt from
                    // saved JSON and added back, so later findItem calls in this activity can see
                    // it.
                    if (this.currentItem == null && savedInstanceState != null) {
                        String currentItemJson = savedInstanceState.getString("state_item_json");
                        if (currentItemJson != null) {
                            this.currentItem = JsonHelper.fromJson(currentItemJson, FeedItem.class);
                            if (this.section != null && this.currentItem != null) {
                                this.section.addItems(Collections.singletonList(this.currentItem));
                            }
                        }
                    }
                    // Views shown in-app neither log the widget open nor mark the section viewed.
                    if (!this.showInApp) {
                        if (cameFromWidget) {
                            UsageLogger.logOpenedFromWidget(getIntent(), this.section.getSectionId(), currentItemId, this.currentItem);
                        }
                        this.section.markViewed();
                    }
                }
                this.navFrom = intentExtras.getString("flipboard_nav_from");
                // An unknown item is replaced by a placeholder carrying the requested id, so the
                // opened event is still logged. A positive referring ad id attaches a minimal ad
                // holder built from the extras.
                FeedItem item = this.currentItem == null ? new FeedItem("synthetic-client-unknown-item-type") : this.currentItem;
                if (item != this.currentItem) {
                    item.setId(currentItemId);
                    int referringAdId = intentExtras.getInt("extra_referring_ad_id");
                    // getInt returns 0 for a missing extra, so no ad is attached in that case.
                    if (referringAdId > 0) {
                        Ad ad = new Ad();
                        ad.ad_id = referringAdId;
                        ad.ad_type = intentExtras.getString("extra_referring_ad_type");
                        item.setAdHolder(new AdHolder(ad));
                    }
                }
                markItemRead(null, item, this.section);
                UsageLogger.logItemOpened(item, this.section, this.navFrom, null, DisplayUtils.getDeviceType(this), this.carouselPosition, this.promotedItem);
                // Access is judged on feedItem, not on currentItem.
                MeteringHelper.AccessLevel navStatus = MeteringHelper.getAccessLevel(this, this.feedItem);
                // With the roadblock flag set and no access, the only page is a roadblock. Its
                // subscribe and sign-in buttons go through startServiceLogin with the roadblock as
                // the nav item.
                if (this.showRoadblock && navStatus == MeteringHelper.AccessLevel.NONE) {
                    final RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.m2, null);
                    final String serviceId = this.feedItem.getContentService();
                    roadBlock.setService(serviceId);
                    roadBlock.setLogoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailActivity.this.onServiceLogoClicked(serviceId);
                        }
                    });
                    roadBlock.setSubscribeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailActivity.this.startServiceLogin(roadBlock, serviceId, true);
                        }
                    });
                    roadBlock.setSignInClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailActivity.this.startServiceLogin(roadBlock, serviceId, false);
                        }
                    });
                    detailPage = new ViewDetailPage(roadBlock);
                    this.isSinglePage = true;
                } else {
                    if (intentExtras.getBoolean("section_fetch_new", false)) {
                        this.fetchNewSection = true;
                    }
                    this.openedFromSStream = intentExtras.getBoolean("extra_launched_by_sstream", false);
                    // The origin section is looked up by id among the user's sections. If it is
                    // missing, it is created and added there; with no id, the current section is
                    // used.
                    if (this.openedFromSStream) {
                        this.flipboardButtonTitle = intentExtras.getString("extra_flipboard_button_title");
                        String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                        if (originSectionId != null) {
                            this.originSection = this.flipboardManager.getUser().findSectionById(originSectionId);
                            if (this.originSection == null) {
                                this.originSection = new Section(originSectionId, null, null, null, null, false);
                                this.flipboardManager.getUser().addSection(this.originSection);
                            }
                        } else {
                            this.originSection = this.section;
                        }
                    }
                    // Image and open-URL extras both produce a single page; the image extra is
                    // checked first.
                    if (intentExtras.containsKey("detail_image_url")) {
                        detailPage = createPageFromExtras(intentExtras);
                        this.isSinglePage = true;
                    } else if (intentExtras.containsKey("detail_open_url")) {
                        detailPage = createPageFromExtras(intentExtras);
                        this.isSinglePage = true;
                    } else {
                        // With no feedItem and a fetch requested, the section is loaded and
                        // watched. If there is no section, the failure is reported and the fetch
                        // cancelled, which leads to the exit below.
                        if (this.feedItem == null && this.fetchNewSection) {
                            if (this.section != null) {
                                detailPage = createSectionPage();
                                this.isSinglePage = true;
                            } else {
                                ErrorReporter.report(new IllegalStateException("Section null from sstream"), null);
                                this.fetchNewSection = false;
                                detailPage = null;
                            }
                        } else if (this.currentItem != null) {
                            detailPage = createPageForItem(this.currentItem);
                            MeteringHelper.onItemOpened(this, this.currentItem);
                            // Only magazine pages stay multi-page and get wrapped in a flip view.
                            this.isSinglePage = !this.isFlipmag;
                        } else {
                            detailPage = null;
                        }
                    }
                }
                // Exits when no page exists and nothing is loading. A widget launch first restarts
                // the main launch activity in a fresh task.
                if (detailPage == null && !this.fetchNewSection) {
                    DebugLog.main.info("exiting, can't find a fitting detailview");
                    ErrorReporter.report(new IllegalStateException("can't find a fitting detailview"), "section is " + this.section + ", item id is " + this.currentItemId + ", extras: " + intentExtras);
                    if (cameFromWidget) {
                        Intent launchIntent = LaunchActivity.createIntent(this, this.navFrom);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                    finish();
                    return;
                }
                // The flip view counts flips about to complete into flipCount and logs page counts
                // when a flip finishes.
                if (!this.isSinglePage) {
                    this.flipView = new FlipViewController(this, TextureProvider.get()) {
                        @Override
                        protected int getCancelDistance() {
                            return this.cancelDistance;
                        }

                        @Override
                        protected boolean shouldShowFlipHint() {
                            return false;
                        }

                        @Override
                        protected void onFlipHintShown() {
                        }

                        @Override
                        protected int getDesiredNumberOfTextures() {
                            return 4;
                        }
                    };
                    this.flipView.setShouldHaveFlipToRefresh(false);
                    FlipEventBus.getEvents().filter(new Predicate<FlipEvent>() {
                        @Override
                        public boolean test(FlipEvent event) {
                            return event.source == DetailActivity.this.flipView && (event.state == FlipState.FLIP_WILL_COMPLETE || event.state == FlipState.FLIP_FINISHED);
                        }
                    }).compose(Lifecycle.bind(this)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FlipEvent>() {
                        @Override
                        public void accept(FlipEvent flipEvent) {
                            if (flipEvent.state == FlipState.FLIP_WILL_COMPLETE) {
                                DetailActivity.this.flipCount++;
                            } else if (flipEvent.state == FlipState.FLIP_FINISHED) {
                                DetailActivity.LOG.info("Number of pages: %d, current index: %d", DetailActivity.this.flipView.getNumberOfPages(), DetailActivity.this.flipView.getCurrentViewIndex());
                            }
                        }
                    }).subscribe();
                    this.flipView.addInitialPage(detailPage, null);
                    attachFlipView(this.flipView);
                    // Related items are fetched only on phones.
                    if (FlipboardManager.getInstance().isPhone()) {
                        loadRelatedItems();
                    }
                    setContentView(this.flipView);
                } else if (detailPage != null) {
                    setContentView(detailPage.getView());
                }
                this.currentDetailPage = detailPage;
                // Ad tracking needs both an item and a flip view. currentPage is captured once
                // here and reused by every later updateAdForPage call from this block.
                if (!(this.feedItem == null || this.flipView == null)) {
                    final int currentPage = this.flipView.getCurrentViewIndex();
                    // An empty observable moved to a computation thread runs its completion action
                    // there, so the forced tracker creation happens off the main thread and stops
                    // with the activity's lifecycle.
                    Observable.empty().compose(Lifecycle.bind(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
                        @Override
                        public void run() {
                            DetailActivity.this.updateAdForPage(currentPage, true);
                        }
                    }).subscribe(new SimpleObserver<>());
                    // Idle and about-to-complete flips are handled on a computation thread: the
                    // tracker is created if missing, and on idle the magazine's page is reported
                    // shown. Only idle events then continue to the main thread to try inserting an
                    // ad.
                    FlipEventBus.getEvents().filter(new Predicate<FlipEvent>() {
                        @Override
                        public boolean test(FlipEvent flipEvent) {
                            return flipEvent.source == DetailActivity.this.flipView && (flipEvent.state == FlipState.FLIPS_IDLE || flipEvent.state == FlipState.FLIP_WILL_COMPLETE);
                        }
                    }).compose(Lifecycle.bind(this)).observeOn(Schedulers.computation()).map(new Function<FlipEvent, FlipEvent>() {
                        // Works only when the flipped child is a magazine view; other children
                        // pass through unchanged.
                        public FlipEvent handle(FlipEvent value) {
                            FlipChild child = value.child;
                            if (child != null) {
                                View childView = child.getChild();
                                if (childView instanceof FlipmagDetailView) {
                                    FlipmagDetailView flipmagDetailView = (FlipmagDetailView) childView;
                                    if (DetailActivity.this.adManager == null) {
                                        DetailActivity.this.updateAdForPage(currentPage, false);
                                    }
                                    if (value.state == FlipState.FLIPS_IDLE) {
                                        int pageIndex = flipmagDetailView.getCurrentPage();
                                        // Once true it stays true until logItemViewed resets it.
                                        // For example, with 8 pages, reaching index 7 sets it.
                                        DetailActivity.this.lastPageReached = DetailActivity.this.lastPageReached || pageIndex == flipmagDetailView.getPageCount() - 1;
                                        if (DetailActivity.this.adManager != null) {
                                            DetailActivity.this.adManager.onPageShown(pageIndex, DetailActivity.this.adsByPage.get(pageIndex), 0, DetailActivity.this, FeedItemUtils.getAdTarget(DetailActivity.this.currentItem), null, null);
                                            DetailActivity.this.pagesSinceLastAd = DetailActivity.this.adManager.getPagesSinceLastAd();
                                        }
                                    }
                                }
                            }
                            return value;
                        }

                        @Override
                        public FlipEvent apply(FlipEvent event) throws Throwable {
                            handle(event);
                            return event;
                        }
                    }).filter(new Predicate<FlipEvent>() {
                        @Override
                        public boolean test(FlipEvent event) {
                            // Ads are inserted only once flipping has stopped, not mid-flip.
                            return event.state == FlipState.FLIPS_IDLE;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FlipEvent>() {
                        @Override
                        public void accept(FlipEvent evt) {
                            DetailActivity.this.insertAdPage();
                        }
                    }).subscribe(new SimpleObserver<>());
                }
                Performance.checkpoint();
                Analytics.logScreen(this, "detail");
                return;
            }
            // Reached when there is no section and the extras hold at most one entry.
            DebugLog.main.info("exiting, no section present");
            finish();
        }
    }

    /**
     * Destroys the ad tracker and logs the view using the current flip page when one exists. Any
     * web view is then pointed at a blank page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adManager != null) {
            this.adManager.destroy();
        }
        View pageView = null;
        if (this.flipView != null) {
            int currentIndex = this.flipView.getCurrentViewIndex();
            // Guards against an index past the last page before reading the page view.
            if (this.flipView.getNumberOfPages() > currentIndex) {
                pageView = this.flipView.getPageView(currentIndex);
            }
        }
        logItemViewed(this.currentItem, pageView);
        if (this.articleView != null && this.articleView.getWebView() != null) {
            this.articleView.getWebView().loadUrl("about:blank");
        }
    }

    /**
     * Acts only outside restricted and demo modes, and only when the clicked view's tag is a
     * FeedItem. Images open the image screen for a result with request code 101; videos open
     * through UsageTracker; other item types are ignored.
     */
    public void onDetailImageClicked(View v) {
        Intent intent;
        if (!FlipboardManager.getInstance().isRestrictedMode() && !FlipboardManager.getInstance().isDemoMode() && (v.getTag() instanceof FeedItem)) {
            FeedItem item = (FeedItem) v.getTag();
            if (item.isImage()) {
                intent = IntentHelper.createImageIntent(this, item.getId(), this.section.getSectionId(), true, "detail");
                startActivityForResult(intent, 101);
            } else if (item.isVideo()) {
                UsageTracker.openVideo(this, this.section.getSectionId(), null, null, item, "detail", false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the last resume, or since the last logItemViewed, to the running
        // total.
        this.timeSpentMillis += SystemClock.elapsedRealtime() - this.resumeTimestamp;
        // A metered or roadblocked item whose current page is the roadblock finishes when
        // paused.
        if (this.isSinglePage && getContentView() instanceof RoadBlock || this.flipView != null && this.flipView.getNumberOfPages() > 0 && ((this.isMeteredItem || this.showRoadblock) && this.flipView.getPageView(this.flipView.getCurrentViewIndex()) instanceof RoadBlock)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the reading-time clock. The tracker is created if missing, without replacing an
        // existing one, off the main thread.
        this.resumeTimestamp = SystemClock.elapsedRealtime();
        // Without a flip view, the ad update starts from page 0.
        final int currentPage = this.flipView != null ? this.flipView.getCurrentViewIndex() : 0;
        Observable.empty().compose(Lifecycle.bind(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
            @Override
            public void run() {
                DetailActivity.this.updateAdForPage(currentPage, false);
            }
        }).subscribe(new SimpleObserver<>());
    }

    /**
     * The item id is saved only when a flip view exists, while the item JSON is saved whenever
     * there is an item. This lets onCreate rebuild an item that its section no longer holds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!(this.flipView == null || this.currentItem == null || this.currentItem.getId() == null)) {
            outState.putString("extra_current_item", this.currentItem.getId());
        }
        if (this.currentItem != null) {
            outState.putString("state_item_json", JsonHelper.toJson(this.currentItem));
        }
    }

    /**
     * Passes every intent through except one that is VIEW, BROWSABLE and has a data string
     * containing that scheme; the null checks let intents without an action, categories or data
     * pass.
     */
    @Override
    public void startActivity(Intent intent) {
        // browsable flipmag:// links are not opened from the detail view
        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW) || intent.getCategories() == null || !intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) || intent.getDataString() == null || !intent.getDataString().contains("flipmag://")) {
            super.startActivity(intent);
        }
    }

    public void onServiceLogoClicked(String service) {
    }

    /**
     * Trackball events are consumed here and not dispatched further.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public String getContentType() {
        return "item";
    }

    /**
     * Also returns true for trackball events that reach the activity directly.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }
}
