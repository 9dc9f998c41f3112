package flipboard.gui.section.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import flipboard.AppTest;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.section.SectionView;
import flipboard.model.Ad;
import flipboard.service.AdTracker;
import flipboard.service.FlipboardManager;

public class SectionItemViewsTest extends AppTest {
    private FlipboardActivity activity;

    private <T extends View> List<T> views(String sectionId, Class<T> c) {
        settle();
        activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        return all(new SectionView(activity, FlipboardManager.getInstance().getUser().findSectionById(sectionId), null, "t", false), c, new ArrayList<>());
    }

    private static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    private static String text(View card, int id) {
        TextView t = card.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storyboardCardsShowItemAndOpenAuthorAndSponsor() {
        List<StoryboardItemView> c = views("section/stories", StoryboardItemView.class);
        View plain = c.get(0), brand = c.get(1), brandless = c.get(2);
        assertEquals("The Week on the Coast", text(plain, R.id.storyboard_item_title));
        assertEquals("Ten stories from the harbor towns.", text(plain, R.id.storyboard_item_description));
        assertEquals("Maple Finch", text(plain, R.id.storyboard_item_articles_count));
        assertEquals("14 stories", text(plain, R.id.item_storyboard_item_count));
        assertEquals("Storyboard", text(plain, R.id.franchise_carousel_item_type));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.storyboard_item_publisher_avatar).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.sponsored_storyboard_header).getVisibility());
        assertNull(text(brand, R.id.item_storyboard_item_count));
        assertEquals("Brightkettle Teas", text(brand, R.id.sponsored_gateway_header_brand_name));
        assertEquals("Sponsored", text(brandless, R.id.franchise_carousel_item_type));
        assertEquals(View.GONE, brandless.findViewById(R.id.sponsored_storyboard_header).getVisibility());
        plain.findViewById(R.id.storyboard_item_publisher_detail_container).performClick();
        assertEquals("author/maple-finch", next().getStringExtra("sectionId"));
        brand.findViewById(R.id.sponsored_storyboard_header).performClick();
        assertEquals("https://example.com/brightkettle", next().getStringExtra("detail_open_url"));
    }

    @Test
    public void clickOutOpensSponsorOutsideOnlyWhenAnAppTakesIt() {
        StoryboardItemView brand = views("section/stories", StoryboardItemView.class).get(1);
        brand.getItem().sponsoredUrlClickout = true;
        View header = brand.findViewById(R.id.sponsored_storyboard_header);
        header.performClick();
        assertNull(next());
        Intent view = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("https://example.com/brightkettle"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new android.content.pm.ResolveInfo());
        header.performClick();
        assertEquals(view.getData(), next().getData());
        brand.getItem().sponsoredUrlClickout = false;
    }

    @Test
    public void adCardTracksImpressionOnlyWhileActive() {
        StoryboardItemView card = views("section/stories", StoryboardItemView.class).get(0);
        Ad ad = new Ad();
        ad.ad_id = 7;
        ad.impression_tracking_urls = Collections.singletonList(server.url() + "pages/impression-101");
        card.getItem().setAdHolder(new AdTracker.AdHolder(ad));
        card.trackAdImpression(false);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("IMPRESSION of ad 7")));
        card.trackAdImpression(true);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("IMPRESSION of ad 7")));
        card.getItem().setAdHolder(null);
    }

    @Test
    public void playButtonPlaysCustomizerVideo() {
        VideoItemHolder.VideoPlayer player = views("section/video", VideoItemHolder.VideoPlayer.class).get(0);
        View play = ((View) player.getParent()).findViewById(R.id.customizer_video_play_button);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(server.url() + "video/video-4-intro.mp4", shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
    }
}
