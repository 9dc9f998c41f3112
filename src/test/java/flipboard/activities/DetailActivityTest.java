/*
 * Drives DetailActivity under Robolectric against the shared server, covering article, direct URL,
 * HTML, image, video, roadblock and section-fetch content, as well as usage logging, metering and
 * exit paths. The helpers build intents for items in section/front and start the activity only
 * after pending main-thread work has drained. Results are read back from shadows or from the
 * section JSON and usage events that the server records. start() stores both the controller c and
 * the activity a, and most helpers read a, so a start must come first. Some tests overwrite
 * private Section fields by reflection to force particular fetch paths.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static flipboard.util.MeteringHelper.getAccessLevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.*;
import android.widget.Button;

import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;

import core.R;
import flipboard.AppTest;
import flipboard.gui.RoadBlock;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.*;
import flipboard.gui.section.SectionView;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.MeteringHelper.*;

public class DetailActivityTest extends AppTest {
    private ActivityController<DetailActivity> c;
    private DetailActivity a;
    /**
     * F is the section that most tests open, and U is an outside URL used only for the direct-URL
     * cases.
     */
    private static final String F = "section/front", U = "https://x.test/a";

    /**
     * Puts the section id and the item to show into the intent; the one-argument form adds
     * flipboard_nav_from, and an intent carrying only that extra finishes during create.
     */
    private static Intent item(String sid, String id) {
        return new Intent().putExtra("sid", sid).putExtra("extra_current_item", id);
    }

    private static Intent item(String id) {
        return item(F, id).putExtra("flipboard_nav_from", "feed");
    }

    /**
     * Settling first lets work left by an earlier activity reach the main thread before the new
     * one is built; setup() runs create through resume and visible.
     */
    private void start(Intent i) {
        settle();
        a = (c = Robolectric.buildActivity(DetailActivity.class, i)).setup().get();
    }

    /**
     * Runs only create(), so callers can check isFinishing on activities that finish while being
     * created.
     */
    private DetailActivity create(Intent i) {
        return Robolectric.buildActivity(DetailActivity.class, i).create().get();
    }

    /**
     * Casts the content view to ArticleView, so calling it while image, video or roadblock content
     * is shown throws ClassCastException.
     */
    private ShadowWebView web() {
        return shadowOf(((ArticleView) a.getContentView()).getWebView());
    }

    /**
     * Reports the page as finished, then returns the FLToolbar found by R.id.ji; the menu and
     * social-bar checks read the toolbar only after this step.
     */
    private FLToolbar loaded() {
        web().getWebViewClient().onPageFinished(null, "u");
        return a.findViewById(R.id.ji);
    }

    /**
     * Each call pops one intent from the shadow's queue, and it throws NullPointerException when
     * nothing was started.
     */
    private String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Settles first because usage events reach the server from background work; it matches on both
     * event_action and item_id and returns null when no event matches.
     */
    private JsonObject event(String action, String id) {
        settle();
        return server.usageEvents().stream().filter(e -> new JsonPrimitive(action).equals(e.get("event_action"))
                && new JsonPrimitive(id).equals(e.get("item_id"))).findFirst().orElse(null);
    }

    /**
     * Opens the item, advances looper time by d, and runs the lifecycle to destroy so that an exit
     * event is logged; time_spent divided by 1000 turns two hours (7,200,000) into 7200.
     */
    private long viewedFor(String id, Duration d) {
        start(item(id));
        shadowOf(Looper.getMainLooper()).idleFor(d);
        c.pause().stop().destroy();
        return event("exit", id).get("time_spent").getAsLong() / 1000;
    }

    @Test
    public void articleAndLikeIcon() {
        start(item("front-1"));
        // The article is loaded from the server's pages/ path for its item id.
        assertEquals(server.url() + "pages/front-1", web().getLastLoadedUrl());
        Menu menu = loaded().getMenu();
        MenuItem like = menu.findItem(R.id.menu_item_like);
        // Entering the item logs an enter event and marks the first item of section/front as read
        // on the server.
        assertNotNull(event("enter", "front-1"));
        assertTrue(server.section(F).getAsJsonArray("items").get(0).getAsJsonObject().get("isRead").getAsBoolean());
        // The first press likes the item and the second unlikes it; after each press, the server's
        // isLiked and the menu icon resource must agree.
        for (boolean liked : new boolean[] {true, false}) {
            menu.performIdentifierAction(R.id.menu_item_like, 0);
            settle();
            assertEquals(liked, server.section(F).getAsJsonArray("items").get(0).getAsJsonObject().get("isLiked").getAsBoolean());
            assertEquals(liked ? R.drawable.ic_liked : R.drawable.ic_like, shadowOf(like.getIcon()).getCreatedFromResId());
        }
        // The icon also follows a direct setLiked on the section's item, not only presses in the
        // menu.
        a.section.findItem("front-1").setLiked(true);
        assertEquals(R.drawable.ic_liked, shadowOf(like.getIcon()).getCreatedFromResId());
        // Finishing sets result code 3 and a pages_since_last_ad extra.
        a.finish();
        assertEquals(3, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().hasExtra("pages_since_last_ad"));
    }

    @Test
    public void itemViewedTimeOver12HoursIsZero() {
        // Two hours is logged as 7200 seconds, while thirteen hours must be logged as 0.
        assertEquals(7200, viewedFor("front-9", Duration.ofHours(2)));
        assertEquals(0, viewedFor("front-10", Duration.ofHours(13)));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenSocialBar() {
        start(item("front-1"));
        // With the large qualifier, the view R.id.og is visible once the page has loaded.
        assertEquals(View.VISIBLE, loaded().getRootView().findViewById(R.id.og).getVisibility());
    }

    @Test
    public void urlAndHtml() {
        // With no item id, detail_open_url loads that URL directly, and use_wide_viewport false
        // turns wide viewport off in the web view settings.
        start(new Intent().putExtra("detail_open_url", U).putExtra("use_wide_viewport", false));
        assertEquals(U, web().getLastLoadedUrl());
        assertFalse(((ArticleView) a.getContentView()).getWebView().getSettings().getUseWideViewPort());
        assertTrue(loaded().getMenu().size() > 0);
        // A second start replaces a; flipmag_show_html makes the activity load that HTML through
        // loadDataWithBaseURL.
        start(new Intent().putExtra("detail_open_url", U).putExtra("flipmag_show_html", "<p>hi</p>"));
        assertEquals("<p>hi</p>", web().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void image() {
        // The image is fetched from the server, so settle() has to run before the drawable check.
        start(new Intent().putExtra("detail_image_url", server.url() + "media/x.png").putExtra("sid", F));
        settle();
        ImageDetailView v = (ImageDetailView) a.getContentView();
        assertNotNull(v.getImageView().getDrawable());
        Menu m = ((FLToolbar) a.findViewById(R.id.ji)).getMenu();
        // The menu holds only the save action, and the image_saved toast appears only after
        // background work settles.
        assertEquals(1, m.size());
        m.performIdentifierAction(FLToolbar.saveItemId, 0);
        settle();
        assertEquals(a.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Actions 0 and 1 are a down and an up at (5,5); after a second of looper time, that tap
        // has finished the activity.
        for (int e = 0; e < 2; e++) v.getImageView().dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        // front-2 also opens as an ImageDetailView, chosen from section data rather than from an
        // image URL extra.
        start(item("front-2"));
        assertTrue(a.getContentView() instanceof ImageDetailView);
    }

    @Test
    public void videoAndImageClicks() {
        start(item("front-6"));
        assertTrue(a.getContentView() instanceof VideoDetailView);
        // onDetailImageClicked reads the FeedItem from the view's tag: front-2 starts an activity
        // for result with request code 101, and front-6 starts VideoActivity.
        View v = new View(a);
        v.setTag(a.section.findItem("front-2"));
        a.onDetailImageClicked(v);
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
        v.setTag(a.section.findItem("front-6"));
        a.onDetailImageClicked(v);
        assertEquals(VideoActivity.class.getName(), started());
    }

    @Test
    public void savedStateOrJsonFallback() {
        start(item("front-1"));
        // Recreating goes through saved state and must keep the same current item.
        c.recreate();
        assertEquals("front-1", c.get().currentItem.getId());
        // state_item_json in the saved bundle supplies gone-1, which then becomes the current item
        // and can be found in the activity's section.
        Bundle b = new Bundle();
        b.putString("state_item_json", "{\"id\":\"gone-1\"}");
        a = Robolectric.buildActivity(DetailActivity.class, item("gone-1")).setup(b).get();
        assertEquals("gone-1", a.currentItem.getId());
        assertNotNull(a.section.findItem("gone-1"));
    }

    @Test
    public void backIntentsDisabledAndExits() throws Exception {
        start(item("front-1"));
        // When the web view has history, back steps back in the page instead of leaving the
        // activity.
        web().setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("flipmag://x")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(shadowOf(a).getNextStartedActivity());
        // An intent with no section or item finishes during create.
        assertTrue(create(new Intent().putExtra("flipboard_nav_from", "x")).isFinishing());
        // When opened from a widget with an unknown item, the activity finishes and starts
        // LaunchActivity instead.
        a = create(item("nope").putExtra("extra_opened_from_widget", true));
        assertTrue(a.isFinishing());
        assertEquals(LaunchActivity.class.getName(), started());
        // Starts a second server whose data copies the default file with appState disabled, and
        // points flap.url at it only while FlipboardManager.init runs. The shared server's URL is
        // restored before the second server stops, so later calls reach the shared server.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(FlapServer.DEFAULT_DATA)))).getAsJsonObject();
        data.add("appState", JsonParser.parseString("{\"enabled\": false, \"status\": \"disabled\"}"));
        Path file = Files.createTempFile("flap-data", ".json");
        Files.write(file, data.toString().getBytes());
        FlapServer disabled = FlapServer.start(0, file.toString());
        System.setProperty("flap.url", disabled.url());
        FlipboardManager.init(a.getApplicationContext());
        System.setProperty("flap.url", server.url());
        disabled.stop();
        // Once the manager has been initialised from the disabled state, opening any item finishes
        // at once and shows R.string.Z5 as a toast.
        assertTrue(create(item("front-1")).isFinishing());
        assertEquals(a.getString(R.string.Z5), ShadowToast.getTextOfLatestToast());
    }

    private void quill() {
        // Opens quill-1 in service/quillmore, the section that the metering and roadblock checks
        // use.
        start(item("service/quillmore", "quill-1"));
    }

    private RoadBlock roadblock(int button) {
        // Expects the content to be a RoadBlock before clicking the given button; callers read the
        // started intent afterwards.
        quill();
        RoadBlock r = (RoadBlock) a.getContentView();
        r.findViewById(button).performClick();
        return r;
    }

    private static Section section(String field, Object value) throws Exception {
        // Works on the user's section/front Section: a null value clears the named list field, and
        // any other value overwrites the field, and the change stays on that Section object.
        Section s = FlipboardManager.getInstance().getUser().findSectionById(F);
        Field f = Section.class.getDeclaredField(field);
        f.setAccessible(true);
        if (value == null) ((List<?>) f.get(s)).clear(); else f.set(s, value);
        return s;
    }

    /** child 1 loading, 2 no content */
    private boolean shows(int child) {
        return a.sectionView.getChildAt(child).getVisibility() == View.VISIBLE;
    }

    private void fetch(String sid, String id, boolean loading) throws Exception {
        // section_fetch_new starts the activity on a SectionView, and loading says whether the
        // loading child must be visible right after start.
        start(item(sid, id).putExtra("section_fetch_new", true));
        assertEquals(loading, shows(1));
        // Advances looper time in 50 ms steps, with 20 ms of real sleep for background threads,
        // until the content is no longer a SectionView or loading ends; the cap of 400 rounds is
        // 20 s of looper time.
        for (int i = 0; i < 400 && a.getContentView() instanceof SectionView && shows(1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void meteringAndRoadblock() throws Exception {
        // The first two opens report METERED and the third reports NONE.
        for (int i = 0; i < 3; i++) {
            quill();
            assertEquals(i < 2 ? AccessLevel.METERED : AccessLevel.NONE, getAccessLevel(a, a.currentItem));
        }
        // With endReached set to false on section/front, front-1 reports FULL access.
        assertEquals(AccessLevel.FULL, getAccessLevel(a, section("endReached", false).findItem("front-1")));
        // The fourth open shows the roadblock, and pausing it finishes the activity.
        quill();
        c.pause();
        assertTrue(a.isFinishing());
        // With a subscribeWebLink, subscribe opens a detail URL ending in subscribe; once the link
        // is nulled, it opens ServiceLoginActivity with the subscribe flag and a nav-from extra,
        // records ExitPath.subscribe and finishes.
        RoadBlock r = roadblock(R.id.roadblock_subscribe);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("detail_open_url").endsWith("subscribe"));
        FlipboardManager.getInstance().getConfigService("quillmore").subscribeWebLink = null;
        r = roadblock(R.id.roadblock_subscribe);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("subscribe", false) && login.hasExtra("extra_nav_from"));
        assertEquals(ExitPath.subscribe, r.getExitPath());
        assertTrue(a.isFinishing());
        // Sign in starts an intent without the subscribe extra and records ExitPath.signIn.
        r = roadblock(R.id.roadblock_sign_in);
        assertFalse(shadowOf(a).getNextStartedActivity().hasExtra("subscribe"));
        assertEquals(ExitPath.signIn, r.getExitPath());
    }

    @Test
    public void sectionFetchFindsItem() throws Exception {
        // front-12 is found by fetching, so the content switches to an ArticleView.
        fetch(F, "front-12", true);
        assertTrue(a.getContentView() instanceof ArticleView);
        // Emptying items and clearing fetched forces a fresh fetch; when front-5 is found that
        // way, the activity finishes and restarts the detail screen with front-5 as the current
        // item.
        section("items", null);
        section("fetched", false);
        fetch(F, "front-5", true);
        assertTrue(a.isFinishing());
        assertEquals("front-5", shadowOf(a).getNextStartedActivity().getStringExtra("extra_current_item"));
    }

    @Test
    public void sectionFetchStopsAtEndEmptyOr40Tries() throws Exception {
        // An unknown id ends on the no-content child in three cases: in section/front, in
        // section/quiet (where no loading phase shows), and again after nextPageKey and endReached
        // claim that more pages exist.
        fetch(F, "nope", true);
        assertTrue(shows(2));
        fetch("section/quiet", "nope", false);
        assertTrue(shows(2));
        section("nextPageKey", "x");
        section("endReached", false);
        fetch(F, "nope", true);
        assertTrue(shows(2));
    }

    @Test
    public void sstreamBackButton() {
        // When launched by sstream, the first toolbar child is a button titled from
        // extra_flipboard_button_title; clicking it opens the origin section, finishes, and adds
        // topic/gardening to the user's sections.
        start(item(F, "front-1").putExtra("extra_launched_by_sstream", true)
                .putExtra("extra_origin_section_id", "topic/gardening").putExtra("extra_flipboard_button_title", "Gardens"));
        Button b = (Button) loaded().getChildAt(0);
        assertEquals("Gardens", b.getText().toString());
        b.performClick();
        assertEquals("topic/gardening", shadowOf(a).getNextStartedActivity().getStringExtra("sectionId"));
        assertTrue(a.isFinishing());
        assertNotNull(FlipboardManager.getInstance().getUser().findSectionById("topic/gardening"));
    }
}
