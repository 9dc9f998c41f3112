/*
 * Renders sections of FlipboardManager's user inside a Robolectric activity and checks their item
 * cards: the text they show, the screen a tap opens, ad impression logging, how views change when
 * a card is rebound to another item, and customizer video playback. Every test starts with view,
 * which stores its new activity in a. The opened helper reads started intents from a, so it sees
 * only clicks made in the activity of the last view call.
 */
package flipboard.gui.section.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static flipboard.app.R.id.*;

import android.view.*;
import android.widget.TextView;
import flipboard.AppTest;
import flipboard.gui.section.SectionView;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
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
        // A visibility of 0 is View.VISIBLE, so invisible and gone fields come back as null, which
        // lets a test assert that a field is not shown.
        return t.getVisibility() == 0 ? t.getText().toString() : null;
    }

    private String opened(View card, int id, String extra) {
        card.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        // With no started activity it gives null, and the test fails with a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void storyboardCardsShowOpenAndTrack() {
        // The title's grandparent is taken as the row of cards; indexes 1, 2 and 3 rely on the
        // order in which the section/stories data places them.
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
        // False runs first because anyMatch scans every log of the run: once the true pass has
        // logged the impression, a later false check would see that log too.
        for (boolean active : new boolean[] {false, true}) {
            plain.trackAdImpression(active);
            assertEquals(active, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("IMPRESSION of ad 7")));
        }
    }

    @Test
    public void reboundCardsShowOnlyTheNewItem() {
        ViewGroup c = (ViewGroup) view("section/stories").findViewById(storyboard_item_title).getParent().getParent();
        StoryboardItemView plain = (StoryboardItemView) c.getChildAt(1), brand = (StoryboardItemView) c.getChildAt(2);
        Section s = FlipboardManager.getInstance().getUser().findSectionById("section/stories");
        FeedItem b = brand.getItem(), p = plain.getItem();
        String logo = b.sponsoredItemLogoImageUrlLightMode;
        // Binding the branded item first without logos and then with them checks that a rebind
        // shows the header image again rather than keeping it hidden.
        b.sponsoredItemLogoImageUrlLightMode = b.sponsoredItemLogoImageUrlDarkMode = null;
        brand.bind(s, b);
        b.sponsoredItemLogoImageUrlLightMode = b.sponsoredItemLogoImageUrlDarkMode = logo;
        brand.bind(s, b);
        plain.bind(s, b);
        assertEquals(View.VISIBLE, brand.findViewById(sponsored_gateway_header_image).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(sponsored_storyboard_header).getVisibility());
        p.section.tileImage = null;
        brand.bind(s, p);
        assertEquals(View.GONE, brand.findViewById(storyboard_item_image).getVisibility());
        // Calling view again builds a fresh activity into a; the video card is the parent of its
        // media container.
        VideoItemView video = (VideoItemView) view("section/video").findViewById(item_video_media).getParent();
        video.getItem().image = null;
        video.bind(s, video.getItem());
        assertEquals(0, ((ViewGroup) video.findViewById(item_video_media)).getChildCount());
    }

    @Test
    public void playButtonPlaysCustomizerVideo() {
        VideoItemHolder.VideoPlayer p = view("section/video").findViewById(customizer_video_player);
        View play = ((View) p.getParent()).findViewById(customizer_video_play_button);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        // The shadow records the URI set on the player instead of loading it; the expected path is
        // appended directly to the test server's URL.
        assertEquals(server.url() + "video/video-4-intro.mp4", shadowOf(p).getVideoURIString());
        assertTrue(p.isPlaying());
    }
}
