package flipboard.gui.section.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static flipboard.app.R.id.*;

import android.view.*;
import android.widget.TextView;
import flipboard.AppTest;
import flipboard.gui.section.SectionView;
import flipboard.model.Ad;
import flipboard.service.*;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SectionItemViewsTest extends AppTest {
    private android.app.Activity a;

    private View view(String id) {
        settle();
        a = Robolectric.buildActivity(flipboard.activities.FlipboardActivity.class).setup().get();
        return new SectionView(a, FlipboardManager.getInstance().getUser().findSectionById(id), null, "", false);
    }

    private static String text(View card, int id) {
        TextView t = card.findViewById(id);
        return t.getVisibility() == 0 ? t.getText().toString() : null;
    }

    private String opened(View card, int id, String extra) {
        card.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void storyboardCardsShowOpenAndTrack() {
        ViewGroup c = (ViewGroup) view("section/stories").findViewById(storyboard_item_title).getParent().getParent();
        StoryboardItemView plain = (StoryboardItemView) c.getChildAt(1), brand = (StoryboardItemView) c.getChildAt(2);
        assertEquals("Maple Finch", text(plain, storyboard_item_articles_count));
        assertEquals("14 stories", text(plain, item_storyboard_item_count));
        assertNull(text(brand, item_storyboard_item_count));
        assertEquals("Brightkettle Teas", text(brand, sponsored_gateway_header_brand_name));
        assertEquals("Sponsored", text(c.getChildAt(3), franchise_carousel_item_type));
        assertEquals("author/maple-finch", opened(plain, storyboard_item_publisher_detail_container, "sectionId"));
        assertEquals("https://example.com/brightkettle", opened(brand, sponsored_storyboard_header, "detail_open_url"));
        Ad ad = new Ad();
        ad.ad_id = 7;
        ad.impression_tracking_urls = Arrays.asList(server.url());
        plain.getItem().setAdHolder(new AdTracker.AdHolder(ad));
        for (boolean active : new boolean[] {false, true}) {
            plain.trackAdImpression(active);
            assertEquals(active, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("IMPRESSION of ad 7")));
        }
    }

    @Test
    public void playButtonPlaysCustomizerVideo() {
        VideoItemHolder.VideoPlayer p = view("section/video").findViewById(customizer_video_player);
        View play = ((View) p.getParent()).findViewById(customizer_video_play_button);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(server.url() + "video/video-4-intro.mp4", shadowOf(p).getVideoURIString());
        assertTrue(p.isPlaying());
    }
}
