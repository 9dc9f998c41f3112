/*
 * Opens LaunchActivity on the default first section, a sponsored stories section and an empty
 * saved section, then checks the text shown, the activities started and the server's page hits.
 * Views are found by their visible text through the decor view, so the asserted strings come from
 * the local server's data.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import flipboard.AppTest;
import flipboard.app.R;
import flipboard.gui.section.SectionView;

public class LaunchActivityTest extends AppTest {
    private ActivityController<LaunchActivity> c;
    private LaunchActivity a;

    /** Creates the screen; the main thread's posted work waits for settle(). */
    private SectionView start(Intent intent) {
        settle();
        a = (c = Robolectric.buildActivity(LaunchActivity.class, intent)).create().get();
        // Returns child 1 of the section_activity group as the SectionView, whose own child 1 is
        // visible while the section is loading.
        return (SectionView) ((ViewGroup) a.findViewById(R.id.section_activity)).getChildAt(1);
    }

    private View shown(String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text, which fails the test.
        return views.get(0);
    }

    @Test
    public void startShowsFirstSectionAndOpensAPost() {
        start(new Intent());
        settle();
        assertNotNull(shown("River Otters at Play"));
        shown("Harbor Lights Return to the Old Pier").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("front-1", detail.getStringExtra("extra_current_item"));
    }

    @Test
    public void sectionScreenTracksSponsorAndFetchesAuthorSection() {
        start(new Intent().putExtra("sectionId", "section/stories"));
        // start() ran only create, so start, resume and visible are needed before the sponsor
        // impression reaches the server.
        c.start().resume().visible();
        settle();
        assertTrue(server.pageHits().contains("impression-201"));
        a.findViewById(R.id.storyboard_item_publisher_detail_container).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The intent for the author's section is started in turn; its loading child shows until
        // settle, after which the author's story appears.
        SectionView author = start(next);
        assertEquals(View.VISIBLE, author.getChildAt(1).getVisibility());
        settle();
        assertNotNull(shown("Letters From the Lighthouse"));
    }

    @Test
    public void emptySectionShowsNoContentAfterUpdate() {
        SectionView saved = start(new Intent().putExtra("sectionId", "section/saved"));
        settle();
        assertEquals(View.VISIBLE, shown("Nothing to show here").getVisibility());
        // Once the update has settled, the no-content text is visible and the loading child is
        // gone.
        assertEquals(View.GONE, saved.getChildAt(1).getVisibility());
    }
}
