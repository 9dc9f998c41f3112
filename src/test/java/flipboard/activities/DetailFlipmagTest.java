/*
 * Exercises the flipmag path of DetailActivity, in which front-3 opens as a flip view whose first
 * page is a FlipmagDetailView. It covers flip gestures and their bus events, the related-items
 * page, inserted image and video ads, and the gestures that close briefing or large-screen views.
 * open() settles both before and after setup, so section data and ads are in place before any
 * assertion. mag(), flipTo() and the assertions all act on the activity that was opened last.
 */
package flipboard.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import core.R;
import flipboard.AppTest;
import flipboard.app.flip.FlipEventBus;
import flipboard.app.flip.FlipEventBus.FlipState;
import flipboard.gui.item.ArticleView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.RelatedItemsPage;
import flipboard.gui.section.item.AdItemView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import io.reactivex.rxjava3.disposables.Disposable;

public class DetailFlipmagTest extends AppTest {
    private ActivityController<DetailActivity> c;
    private DetailActivity a;

    private static Intent item(String id) {
        return new Intent().putExtra("sid", "section/front").putExtra("extra_current_item", id);
    }

    private static Intent briefing(String id) {
        // opened_from_briefing is the extra under which the swipe and over-scroll closes below
        // take effect.
        return item(id).putExtra("opened_from_briefing", true);
    }

    private void open(Intent i) {
        settle();
        c = Robolectric.buildActivity(DetailActivity.class, i).setup();
        a = c.get();
        settle();
    }

    private FlipmagDetailView mag() {
        return (FlipmagDetailView) a.flipView.getPageView(0);
    }

    private void flipTo(int page) {
        // Flips forward until it reaches the requested page or the last page, whichever is lower,
        // so flipTo(99) means the last page. The page count is read again each round because ads
        // add pages as flipping goes on.
        while (mag().getCurrentPage() < Math.min(page, mag().getPageCount() - 1)) {
            a.flipView.flip(true);
            settle();
        }
    }

    private void drag(float from, float to) {
        // A vertical drag at x = 100 from y from to y to, spread over 20 ms as a down, one move
        // and an up.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, to, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private void assertClosed(int anim) {
        assertTrue(a.isFinishing());
        // Checks both that the activity is finishing and which exit animation resource it set.
        assertEquals(anim, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Pointer i sits at x = 10 + i * gap and y 0, so with n = 2 the fingers are exactly gap apart.
     */
    private MotionEvent touch(int action, int n, float gap) {
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] xy = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            xy[i] = new PointerCoords();
            xy[i].x = 10 + i * gap;
        }
        return MotionEvent.obtain(0, 0, action, n, p, xy, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void pinch(float from, float to) {
        // Puts one finger down, then sends two-pointer events whose finger distance changes from
        // from to to.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
        a.dispatchTouchEvent(touch(261, 2, from));
        a.dispatchTouchEvent(touch(262, 2, to));
    }

    @Test
    public void flipCountsAndLogs() {
        open(item("front-3"));
        List<FlipState> states = new ArrayList<>();
        // The subscription stays open through the drag and flipTo, so states holds every flip up
        // to the last page.
        Disposable d = FlipEventBus.getEvents().subscribe(e -> states.add(e.state));
        assertSame(a.flipView, a.getContentView());
        assertEquals(4, a.flipView.getTextureCount());
        // Dragging up from 400 to 100 makes one complete flip to page 1.
        drag(400, 100);
        settle();
        assertEquals(asList(FlipState.FLIP_WILL_COMPLETE, FlipState.FLIP_FINISHED, FlipState.FLIPS_IDLE), states);
        assertEquals(1, mag().getCurrentPage());
        flipTo(99);
        d.dispose();
        int pages = mag().getPageCount();
        c.pause().stop().destroy();
        settle();
        JsonObject exit = null;
        // Keeps the last exit event in the order the server recorded them.
        for (JsonObject e : server.usageEvents()) {
            exit = "exit".equals(e.get("event_action").getAsString()) ? e : exit;
        }
        // flip_count is one more than the number of FLIP_WILL_COMPLETE states seen, and page_count
        // and last_page_reached reflect having reached the final page.
        assertEquals(1 + states.stream().filter(FlipState.FLIP_WILL_COMPLETE::equals).count(), exit.get("flip_count").getAsInt());
        assertEquals(pages, exit.get("page_count").getAsInt());
        assertTrue(exit.get("last_page_reached").getAsBoolean());
    }

    @Test
    public void addsRelatedItemsOnlyWhenThreeQualify() {
        open(item("front-3"));
        List<String> ids = new ArrayList<>();
        // Page 1 is the related-items page, holding a lead item and four related items.
        for (FeedItem i : ((RelatedItemsPage) a.flipView.getPageView(1)).getItems()) {
            ids.add(i.getId());
        }
        assertEquals(asList("rel-lead", "rel-1", "rel-2", "rel-3", "rel-4"), ids);
        // Once front-4's sourceMagazineURL points at pages/flipmag-4, its flip view has only one
        // page.
        FlipboardManager.getInstance().getUser().findSectionById("section/front").findItem("front-4").sourceMagazineURL = server.url() + "pages/flipmag-4";
        open(item("front-4"));
        assertEquals(1, a.flipView.getNumberOfPages());
    }

    @Test
    public void insertsImageAndVideoAds() {
        open(item("front-3"));
        // An image ad sits at child 2 from the start; flipping to page 3 makes the count 7, and by
        // page 4 child 5 is a video ad.
        assertTrue(mag().getChildAt(2) instanceof AdItemView);
        flipTo(3);
        assertEquals(7, mag().getPageCount());
        flipTo(4);
        assertTrue(mag().getChildAt(5) instanceof VideoAdItemView);
        a.finish();
        // Finishing reports 2 pages since the last ad.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("pages_since_last_ad", -1));
    }

    @Test
    public void failedAdImageIsDiscarded() {
        // Points the first ad's first asset at missing.png for the open and restores the URL
        // afterwards; with that asset, child 2 is not an ad and the magazine has 6 pages instead
        // of 7.
        JsonObject asset = server.ads().get(0).getAsJsonObject().getAsJsonArray("assets").get(0).getAsJsonObject();
        String url = asset.get("url").getAsString();
        asset.addProperty("url", server.url() + "missing.png");
        open(item("front-3"));
        asset.addProperty("url", url);
        assertFalse(mag().getChildAt(2) instanceof AdItemView);
        assertEquals(6, mag().getPageCount());
    }

    @Test
    public void adKeepsSpacingFromEarlierAds() {
        open(item("front-3").putExtra("pages_since_last_ad", 5));
        // Carrying 5 pages since the last ad moves the first ad forward from child 2 to child 1.
        assertTrue(mag().getChildAt(1) instanceof AdItemView);
    }

    @Test
    public void briefingSwipesAndOverScrollsClose() {
        open(briefing("front-3"));
        // A short drag down closes with R.anim.g, an upward drag on the last page closes with
        // R.anim.j, and five over-scroll calls on an article's web view close with R.anim.g.
        drag(100, 130);
        assertClosed(R.anim.g);
        open(briefing("front-3"));
        flipTo(99);
        drag(300, 100);
        assertClosed(R.anim.j);
        open(briefing("front-1"));
        for (int i = 0; i < 5; i++) {
            ((ArticleView) a.getContentView()).getWebView().overScrollListener.onOverScroll(0, 0, false, true);
        }
        assertClosed(R.anim.g);
    }

    @Test
    @Config(qualifiers = "large")
    public void pinchClosesUnlessSpread() {
        open(item("front-3"));
        // Spreading the fingers from 400 to 450 keeps the view open, while closing them to 300
        // finishes with R.anim.b.
        pinch(400, 450);
        assertFalse(a.isFinishing());
        pinch(400, 300);
        assertClosed(R.anim.b);
    }
}
