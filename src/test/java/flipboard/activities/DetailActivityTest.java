package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import core.R;
import flipboard.AppTest;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.ArticleView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.service.FlipboardManager;

public class DetailActivityTest extends AppTest {
    private ActivityController<DetailActivity> c;
    private DetailActivity a;

    private static Intent item(String id) {
        return new Intent().putExtra("sid", "section/front").putExtra("extra_current_item", id).putExtra("flipboard_nav_from", "feed");
    }

    private void start(Intent i, Bundle saved) {
        settle();
        c = Robolectric.buildActivity(DetailActivity.class, i);
        c = saved == null ? c.setup() : c.setup(saved);
        a = c.get();
    }

    private ShadowWebView web() {
        return shadowOf(((ArticleView) a.getContentView()).getWebView());
    }

    private FLToolbar loaded() {
        web().getWebViewClient().onPageFinished(((ArticleView) a.getContentView()).getWebView(), "u");
        return a.findViewById(R.id.ji);
    }

    private JsonObject event(String action, String id) {
        settle();
        return server.usageEvents().stream().filter(e -> action.equals(e.get("event_action").getAsString())
                && id.equals(e.get("item_id").getAsString())).reduce((x, y) -> y).orElse(null);
    }

    private long viewedFor(String id, Duration d) {
        start(item(id), null);
        shadowOf(Looper.getMainLooper()).idleFor(d);
        c.pause().stop().destroy();
        return event("exit", id).get("time_spent").getAsLong() / 1000;
    }

    @Test
    public void articleLoadsMenuUsageReadAndResult() {
        start(item("front-1"), null);
        assertEquals(server.url() + "pages/front-1", web().getLastLoadedUrl());
        assertTrue(loaded().getMenu().size() > 0);
        assertNotNull(event("enter", "front-1"));
        assertTrue(server.section("section/front").getAsJsonArray("items").get(0).getAsJsonObject().get("isRead").getAsBoolean());
        a.finish();
        assertEquals(3, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().hasExtra("pages_since_last_ad"));
        assertEquals(60, viewedFor("front-8", Duration.ofMinutes(1)));
    }

    @Test
    public void timeSpentOver12HoursLogsZero() {
        assertEquals(7200, viewedFor("front-9", Duration.ofHours(2)));
        assertEquals(0, viewedFor("front-10", Duration.ofHours(13)));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenBindsSocialBar() {
        start(item("front-1"), null);
        assertEquals(View.VISIBLE, loaded().getRootView().findViewById(R.id.og).getVisibility());
    }

    @Test
    public void urlAndHtmlPagesGetWebMenu() {
        start(new Intent().putExtra("detail_open_url", "https://x.test/a").putExtra("use_wide_viewport", false), null);
        assertEquals("https://x.test/a", web().getLastLoadedUrl());
        assertFalse(((ArticleView) a.getContentView()).getWebView().getSettings().getUseWideViewPort());
        assertTrue(loaded().getMenu().size() > 0);
        start(new Intent().putExtra("detail_open_url", "https://x.test/a").putExtra("flipmag_show_html", "<p>hi</p>"), null);
        assertEquals("<p>hi</p>", web().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void imageUrlAndImageItemShowImageWithSaveOnly() {
        start(new Intent().putExtra("detail_image_url", server.url() + "media/x.png").putExtra("flipboard_nav_from", "feed"), null);
        settle();
        ImageDetailView v = (ImageDetailView) a.getContentView();
        assertNotNull(v.getImageView().getDrawable());
        FLToolbar t = a.findViewById(R.id.ji);
        assertEquals(1, t.getMenu().size());
        t.getMenu().performIdentifierAction(FLToolbar.saveItemId, 0);
        settle();
        assertEquals(a.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        for (int e : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.getImageView().dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 50, 50, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        start(item("front-2"), null);
        assertTrue(a.getContentView() instanceof ImageDetailView);
    }

    @Test
    public void videoItemAndDetailImageClicks() {
        start(item("front-6"), null);
        assertTrue(a.getContentView() instanceof VideoDetailView);
        View v = new View(a);
        v.setTag(a.section.findItem("front-2"));
        a.onDetailImageClicked(v);
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
        v.setTag(a.section.findItem("front-6"));
        a.onDetailImageClicked(v);
        assertEquals(VideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedStateKeepsItemOrRestoresItFromJson() {
        start(item("front-1"), null);
        c.recreate();
        assertEquals("front-1", c.get().currentItem.getId());
        Bundle b = new Bundle();
        b.putString("state_item_json", "{\"id\":\"gone-1\",\"type\":\"post\"}");
        start(item("gone-1"), b);
        assertEquals("gone-1", a.currentItem.getId());
        assertNotNull(a.section.findItem("gone-1"));
    }

    @Test
    public void backIntentsDisabledAndMissingPages() {
        start(item("front-1"), null);
        web().setCanGoBack(true);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(1, web().getGoBackInvocations());
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("flipmag://x")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(create(new Intent().putExtra("flipboard_nav_from", "x")).isFinishing());
        DetailActivity w = create(item("nope").putExtra("extra_opened_from_widget", true));
        assertTrue(w.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        FlipboardManager.getInstance().getAppState().enabled = false;
        FlipboardManager.getInstance().getAppState().status = "disabled";
        assertTrue(create(item("front-1")).isFinishing());
        assertEquals(a.getString(R.string.Z5), ShadowToast.getTextOfLatestToast());
    }

    private DetailActivity create(Intent i) {
        return Robolectric.buildActivity(DetailActivity.class, i).create().get();
    }
}
