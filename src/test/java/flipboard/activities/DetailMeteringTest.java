package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import core.R;
import flipboard.AppTest;
import flipboard.gui.RoadBlock;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.ArticleView;
import flipboard.gui.section.SectionView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.AccessLevel;
import flipboard.util.MeteringHelper.ExitPath;

public class DetailMeteringTest extends AppTest {
    private ActivityController<DetailActivity> c;
    private DetailActivity a;

    private void start(String sid, String id, Intent extras) {
        settle();
        c = Robolectric.buildActivity(DetailActivity.class, extras.putExtra("sid", sid).putExtra("extra_current_item", id)).setup();
        a = c.get();
    }

    private void quill() {
        start("service/quillmore", "quill-1", new Intent());
    }

    private RoadBlock roadblock(String button) {
        c.pause().destroy();
        quill();
        RoadBlock r = (RoadBlock) a.getContentView();
        r.findViewById(button.equals("sub") ? R.id.roadblock_subscribe : R.id.roadblock_sign_in).performClick();
        return r;
    }

    private static Section section(String id, String field, Object value) throws Exception {
        Section s = FlipboardManager.getInstance().getUser().findSectionById(id);
        Field f = Section.class.getDeclaredField(field);
        f.setAccessible(true);
        if (value == null) ((List<?>) f.get(s)).clear(); else f.set(s, value);
        return s;
    }

    /** The SectionView's shown child: 1 loading, 2 no content. */
    private int sectionState() {
        SectionView v = a.sectionView;
        for (int i = 0; i < 3; i++) if (v.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        return -1;
    }

    private void fetch(String sid, String id, boolean loading) throws Exception {
        start(sid, id, new Intent().putExtra("section_fetch_new", true));
        assertEquals(loading, sectionState() == 1);
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void opensCountUntilAccessRunsOutThenRoadblock() throws Exception {
        for (int i = 0; i < 3; i++) {
            quill();
            assertTrue(a.getContentView() instanceof ArticleView);
            assertEquals(i < 2 ? AccessLevel.METERED : AccessLevel.NONE, MeteringHelper.getAccessLevel(a, a.currentItem));
            c.pause().destroy();
        }
        assertEquals(AccessLevel.FULL, MeteringHelper.getAccessLevel(a, section("section/front", "endReached", false).findItem("front-1")));
        quill();
        assertTrue(a.getContentView() instanceof RoadBlock);
        c.pause();
        assertTrue(a.isFinishing());
        RoadBlock r = roadblock("sub");
        assertFalse(a.isFinishing());
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("detail_open_url").endsWith("quillmore/subscribe"));
        FlipboardManager.getInstance().getConfigService("quillmore").subscribeWebLink = null;
        r = roadblock("sub");
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("subscribe", false));
        assertEquals("roadblock", login.getStringExtra("extra_nav_from"));
        assertEquals(ExitPath.subscribe, r.getExitPath());
        assertTrue(a.isFinishing());
        r = roadblock("in");
        assertFalse(shadowOf(a).getNextStartedActivity().hasExtra("subscribe"));
        assertEquals(ExitPath.signIn, r.getExitPath());
    }

    @Test
    public void sectionFetchLoadsUntilItemTurnsUp() throws Exception {
        fetch("section/front", "front-12", true);
        assertEquals("front-12", a.currentItem.getId());
        assertTrue(a.getContentView() instanceof ArticleView);
        section("section/front", "items", null);
        section("section/front", "fetched", false);
        fetch("section/front", "front-5", true);
        assertTrue(a.isFinishing());
        assertEquals("front-5", shadowOf(a).getNextStartedActivity().getStringExtra("extra_current_item"));
    }

    @Test
    public void sectionFetchStopsAtEndEmptyOrFortyTries() throws Exception {
        fetch("section/front", "nope", true);
        assertEquals(2, sectionState());
        fetch("section/quiet", "nope", false);
        assertEquals(2, sectionState());
        section("section/front", "nextPageKey", "x");
        section("section/front", "endReached", false);
        fetch("section/front", "nope", true);
        assertEquals(2, sectionState());
    }

    @Test
    public void sstreamBackButtonOpensOriginSection() {
        start("section/front", "front-1", new Intent().putExtra("extra_launched_by_sstream", true)
                .putExtra("extra_origin_section_id", "topic/gardening").putExtra("extra_flipboard_button_title", "Gardens"));
        ArticleView v = (ArticleView) a.getContentView();
        shadowOf(v.getWebView()).getWebViewClient().onPageFinished(v.getWebView(), "u");
        FLToolbar t = a.findViewById(R.id.ji);
        Button b = (Button) t.getChildAt(0);
        assertEquals("Gardens", b.getText().toString());
        b.performClick();
        assertEquals("topic/gardening", shadowOf(a).getNextStartedActivity().getStringExtra("sectionId"));
        assertTrue(a.isFinishing());
        assertNotNull(FlipboardManager.getInstance().getUser().findSectionById("topic/gardening"));
    }
}
