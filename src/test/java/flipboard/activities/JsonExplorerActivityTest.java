/*
 * Runs JsonExplorerActivity in its top, ALL_SECTIONS, SECTION and ITEM modes against the
 * section/front data and a Gardening section added to the user. Rows are read by asking the list
 * adapter for a view and joining its title and subtitle. Taps are checked through the next started
 * activity, which carries the display type, section id and item id. c always holds the controller
 * from the latest start(), while the static helpers take the activity explicitly, so earlier
 * activities can still be inspected.
 */
package flipboard.activities;

import static flipboard.activities.JsonExplorerActivity.DisplayType.*;
import static flipboard.activities.WebViewActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import core.res.R;
import flipboard.service.*;

public class JsonExplorerActivityTest extends flipboard.AppTest {
    ActivityController<JsonExplorerActivity> c;

    JsonExplorerActivity start(JsonExplorerActivity.DisplayType type, String section, String item) {
        c = Robolectric.buildActivity(JsonExplorerActivity.class, new Intent().putExtra("sectionId", section)
                .putExtra("feedItemId", item).putExtra("displayType", type));
        // Setup followed by settle lets the rows reflect any fetch the activity started; a null
        // type opens the top level.
        c.setup();
        settle();
        return c.get();
    }

    static ListView list(JsonExplorerActivity a) {
        return a.findViewById(R.id.list);
    }

    static String row(JsonExplorerActivity a, int i) {
        // Builds a fresh row view on every call, so it shows adapter data as it is at that moment.
        View v = list(a).getAdapter().getView(i, null, null);
        return text(v, R.id.title) + "|" + text(v, R.id.subtitle);
    }

    static String tap(JsonExplorerActivity a, int i) {
        // A negative index skips the click and only reads an activity that was already started,
        // whether by a direct view click or by the activity itself.
        if (i >= 0) shadowOf(list(a)).performItemClick(i);
        var next = shadowOf(a).getNextStartedActivity();
        return next.getSerializableExtra("displayType") + " " + next.getStringExtra("sectionId") + " " + next.getStringExtra("feedItemId");
    }

    static Section gardening() {
        // The new section starts with no items; they come from the server only when the explorer
        // fetches them.
        var s = new Section("topic/gardening", "Gardening", "flipboard", null, null, false);
        FlipboardManager.getInstance().getUser().addSection(s);
        return s;
    }

    @Test
    public void top() {
        var a = start(null, "section/front", "front-1");
        // Row 0 holds the item's title and creation info, row 1 its section with 10 loaded items,
        // and row 2 the seven sections; tapping row 1 opens SECTION mode for that section and
        // item.
        assertTrue(row(a, 0).matches("Harbor Lights.*\\|created .+ at .+"));
        assertEquals("Front Page|10 items loaded", row(a, 1));
        assertEquals("All Sections|7 Sections", row(a, 2));
        assertEquals("SECTION section/front front-1", tap(a, 1));
    }

    @Test
    public void allSections() {
        gardening();
        var a = start(ALL_SECTIONS, "section/front", null);
        // The reference is kept because the next start() replaces c.
        var all = c;
        // The added section comes after the seven existing ones, at row 7, and is not yet fetched.
        assertEquals("Gardening|Select to fetch new items", row(a, 7));
        assertEquals("SECTION topic/gardening null", tap(a, 7));
        boolean[] redrawn = {false};
        list(a).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // Loading gardening in SECTION mode and then resuming the ALL_SECTIONS activity must
        // notify its adapter and show 2 loaded items.
        start(SECTION, "topic/gardening", null);
        all.pause().resume();
        assertTrue(redrawn[0]);
        assertEquals("Gardening|2 items loaded", row(a, 7));
    }

    @Test
    public void sectionFetchesWhenEmpty() {
        int[] progress = {-1};
        // The observer runs while the fetch reports progress, which catches the bar while it is
        // visible; after settling, the bar is hidden.
        gardening().addObserver((s, m, p) -> progress[0] = c.get().progressBar.getVisibility());
        var a = start(SECTION, "topic/gardening", null);
        assertEquals(View.VISIBLE, progress[0]);
        assertFalse(a.progressBar.isShown());
        // Row 1 is the first fetched item, and clicking row 0 opens ITEM mode without an item id.
        assertEquals("ITEM topic/gardening garden-1", tap(a, 1));
        list(a).getAdapter().getView(0, null, null).performClick();
        assertEquals("ITEM topic/gardening null", tap(a, -1));
    }

    @Test
    public void item() {
        var a = start(ITEM, "section/front", "front-1");
        var json = a.jsonText.getText().toString();
        assertEquals("Harbor Lights Return to the Old Pier", a.getToolbar().getTitle());
        ((SearchView) a.findViewById(R.id.json_search)).setQuery("HARBOR", false);
        int h = json.indexOf("Harbor");
        assertEquals(h + "-" + (h + 6) + " ", spans(a.jsonText.getText()));
        // Sharing sends the displayed JSON text with type text/plain.
        a.getToolbar().getMenu().performIdentifierAction(R.id.json_share, 0);
        var share = shadowOf(a).getNextStartedActivity();
        assertEquals(json + "text/plain", share.getStringExtra(Intent.EXTRA_TEXT) + share.getType());
        assertTrue(json.contains("front-1") && row(start(ITEM, "section/front", "front-4"), 1).startsWith("New Benches"));
    }

    @Test
    public void withoutSectionOnlyItemAndSectionFinish() {
        // ITEM with a section id but no item finishes during create, while top and ALL_SECTIONS
        // without a section stay open, and top then starts ALL_SECTIONS by itself.
        assertTrue(Robolectric.buildActivity(JsonExplorerActivity.class, new Intent().putExtra("sectionId", "x")
                .putExtra("displayType", ITEM)).create().get().isFinishing());
        var top = start(null, null, null);
        assertFalse(top.isFinishing());
        assertEquals("ALL_SECTIONS null null", tap(top, -1));
        var all = start(ALL_SECTIONS, null, null);
        assertFalse(all.isFinishing());
        assertEquals("Front Page|10 items loaded", row(all, 0));
    }

    @Test
    public void highlightMatches() {
        // Matching ignores case and accents, so cafe finds Café at 3-7 and CAFE at 9-13. Matches
        // do not overlap, so aa in aaaa gives 0-2 and 2-4.
        assertEquals("3-7 9-13 ", spans(JsonExplorerActivity.highlightMatches("cafe", "Un Café, CAFE")));
        assertEquals("0-2 2-4 ", spans(JsonExplorerActivity.highlightMatches("aa", "aaaa")));
    }

    static String spans(CharSequence t) {
        var s = (Spanned) t;
        var r = "";
        // Each background span becomes start-end followed by a space, in the order getSpans
        // returns them.
        for (var o : s.getSpans(0, s.length(), BackgroundColorSpan.class)) r += s.getSpanStart(o) + "-" + s.getSpanEnd(o) + " ";
        return r;
    }
}
