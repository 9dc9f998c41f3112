package flipboard.activities;

import static flipboard.activities.JsonExplorerActivity.DisplayType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import core.res.R;
import flipboard.AppTest;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class JsonExplorerActivityTest extends AppTest {
    private ActivityController<JsonExplorerActivity> controller;

    private JsonExplorerActivity start(Object type, String sectionId, String itemId) {
        Intent intent = new Intent().putExtra("sectionId", sectionId).putExtra("feedItemId", itemId);
        if (type != null) intent.putExtra("displayType", (JsonExplorerActivity.DisplayType) type);
        controller = Robolectric.buildActivity(JsonExplorerActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private static ListView list(JsonExplorerActivity a) {
        return a.findViewById(R.id.list);
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.subtitle)).getText();
    }

    private static Intent tap(JsonExplorerActivity a, int i) {
        shadowOf(list(a)).performItemClick(i);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Intent next, Object type, String sectionId, String itemId) {
        assertEquals(type, next.getSerializableExtra("displayType"));
        assertEquals(sectionId, next.getStringExtra("sectionId"));
        assertEquals(itemId, next.getStringExtra("feedItemId"));
    }

    private static Section gardening() {
        Section section = new Section("topic/gardening", "Gardening", "flipboard", null, null, false);
        FlipboardManager.getInstance().getUser().addSection(section);
        return section;
    }

    @Test
    public void topListsItemSectionAndAllSections() {
        JsonExplorerActivity a = start(null, "section/front", "front-1");
        ListView list = list(a);
        View itemRow = list.getAdapter().getView(0, null, list);
        settle();
        assertNotNull(((ImageView) itemRow.findViewById(R.id.image)).getDrawable());
        assertTrue(row(list, 0).matches("Harbor Lights Return to the Old Pier\\|created .+ at .+"));
        assertEquals("Front Page|10 items loaded", row(list, 1));
        assertEquals("All Sections|7 Sections", row(list, 2));
        assertOpens(tap(a, 1), SECTION, "section/front", "front-1");
    }

    @Test
    public void allSectionsOpensSectionAndRedrawsCountsOnReturn() {
        gardening();
        JsonExplorerActivity a = start(ALL_SECTIONS, "section/front", null);
        ActivityController<JsonExplorerActivity> all = controller;
        ListView list = list(a);
        assertEquals("Front Page|10 items loaded", row(list, 0));
        assertEquals("Gardening|Select to fetch new items", row(list, 7));
        assertOpens(tap(a, 7), SECTION, "topic/gardening", null);
        boolean[] redrawn = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        all.pause();
        start(SECTION, "topic/gardening", null);
        all.resume();
        assertTrue(redrawn[0]);
        assertEquals("Gardening|2 items loaded", row(list, 7));
    }

    @Test
    public void sectionFetchesItemsWhenEmpty() {
        Section section = gardening();
        controller = Robolectric.buildActivity(JsonExplorerActivity.class,
                new Intent().putExtra("sectionId", "topic/gardening").putExtra("displayType", SECTION));
        JsonExplorerActivity a = controller.get();
        int[] progress = {-1};
        section.addObserver((s, message, p) -> progress[0] = a.progressBar.getVisibility());
        controller.setup();
        settle();
        assertEquals(View.VISIBLE, progress[0]);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(3, list(a).getAdapter().getCount());
        assertOpens(tap(a, 1), ITEM, "topic/gardening", "garden-1");
        list(a).getAdapter().getView(0, null, null).performClick();
        assertOpens(shadowOf(a).getNextStartedActivity(), ITEM, "topic/gardening", null);
    }

    @Test
    public void itemShowsJsonSearchesAndShares() {
        JsonExplorerActivity a = start(ITEM, "section/front", "front-1");
        assertTrue(a.jsonText.getText().toString().contains("\"id\": \"front-1\""));
        FLToolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Harbor Lights Return to the Old Pier", toolbar.getTitle());
        ((SearchView) a.findViewById(R.id.json_search)).setQuery("HARBOR", false);
        Spanned text = (Spanned) a.jsonText.getText();
        assertEquals(1, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
        toolbar.getMenu().performIdentifierAction(R.id.json_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals(text.toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(row(list(start(ITEM, "section/front", "front-4")), 1).startsWith("New Benches Along the Canal|"));
        assertTrue(start(ITEM, "section/front", null).jsonText.getText().toString().contains("\"title\": \"Front Page\""));
    }

    @Test
    public void unknownSectionFinishes() {
        assertTrue(Robolectric.buildActivity(JsonExplorerActivity.class, new Intent().putExtra("sectionId", "nope")).create().get().isFinishing());
    }

    @Test
    public void highlightMatchesIgnoresAccentsAndCaseWithoutOverlap() {
        assertArrayEquals(new int[] {3, 7, 9, 13}, spans("cafe", "Un Café, CAFE"));
        assertArrayEquals(new int[] {0, 2, 2, 4}, spans("aa", "aaaa"));
        assertSame("abc", JsonExplorerActivity.highlightMatches("x", "abc"));
    }

    private static int[] spans(String query, String source) {
        Spanned text = (Spanned) JsonExplorerActivity.highlightMatches(query, source);
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        int[] bounds = new int[spans.length * 2];
        for (int i = 0; i < spans.length; i++) {
            bounds[2 * i] = text.getSpanStart(spans[i]);
            bounds[2 * i + 1] = text.getSpanEnd(spans[i]);
        }
        return bounds;
    }
}
