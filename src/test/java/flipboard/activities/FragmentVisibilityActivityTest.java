/*
 * Checks that the R.id.flip_active tag on a fragment's view is true only while the activity is
 * resumed and the fragment's user-visible hint is true. The comments fragment shown through
 * FlipboardNavigator starts out true, and either clearing its hint or pausing the activity makes
 * it false. A CommentsFragment nested under a parent whose hint is false gets no tag at all after
 * a pause and resume.
 */
package flipboard.activities;

import static org.junit.Assert.*;

import androidx.fragment.app.*;
import flipboard.AppTest;
import flipboard.app.R;
import flipboard.gui.comments.CommentsFragment;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardNavigator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FragmentVisibilityActivityTest extends AppTest {
    private static Object flip(Fragment f) {
        // requireView throws if the fragment has no view yet, so this helper is only used after
        // the fragments are shown.
        return f.requireView().getTag(R.id.flip_active);
    }

    @Test
    public void flipsOnlyWhileResumedAndVisible() {
        ActivityController<FlipboardActivity> c = Robolectric.buildActivity(FlipboardActivity.class).setup();
        FragmentManager m = c.get().getSupportFragmentManager();
        FlipboardNavigator.showComments(new FeedItem(), null, c.get(), "", false);
        settle();
        Fragment f = m.getFragments().get(0), p = new Fragment(), child = CommentsFragment.create(new FeedItem());
        assertEquals(true, flip(f));
        f.setUserVisibleHint(false);
        p.setUserVisibleHint(false);
        m.beginTransaction().add(p, "p").commitNow();
        p.getChildFragmentManager().beginTransaction().add(child, "c").commitNow();
        c.pause().resume();
        assertEquals(false, flip(f));
        assertNull(flip(child));
        f.setUserVisibleHint(true);
        assertEquals(true, flip(f));
        c.pause();
        assertEquals(false, flip(f));
    }
}
