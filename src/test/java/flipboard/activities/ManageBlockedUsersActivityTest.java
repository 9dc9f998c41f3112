/*
 * Covers the blocked-users screen: it lists the server's blocked users with every row checked,
 * unchecking a row reveals the toolbar's unblock action, and running that action unblocks the
 * unchecked users and finishes. start runs create separately from start and resume, so it can see
 * the progress indicator up while loading and gone after settle. The String overload of unblock
 * calls the API directly, outside the screen. failedUnblockKeepsRows uses it so that the screen's
 * own request for that user then reports an error.
 */
package flipboard.activities;

import static flipboard.activities.WebViewActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import core.res.R;
import flipboard.service.FlipboardManager;

public class ManageBlockedUsersActivityTest extends flipboard.AppTest {
    static ManageBlockedUsersActivity start() {
        var c = Robolectric.buildActivity(ManageBlockedUsersActivity.class).create();
        assertTrue(c.get().getProgressIndicator().isShowing());
        c.start().resume().visible();
        settle();
        assertFalse(c.get().getProgressIndicator().isShowing());
        return c.get();
    }

    static void unblock(String id) {
        FlipboardManager.getInstance().getNetworkClient().getApi().unblock(List.of(id), "flipboard").blockingFirst();
    }

    static boolean tap(ManageBlockedUsersActivity a, int row) {
        shadowOf(a.listView).performItemClick(row);
        // Each tap flips the row's check. The result is true when the unblock action is visible,
        // as after a first tap unchecks a row, and false after a second tap checks it again.
        return a.getToolbar().getMenu().findItem(R.id.unblock).isVisible();
    }

    static void unblock(ManageBlockedUsersActivity a, int row) {
        tap(a, row);
        a.getToolbar().getMenu().performIdentifierAction(R.id.unblock, 0);
        settle();
    }

    @Test
    public void listsBlockedUsersChecked() {
        var list = start().listView;
        assertEquals(server.blocked().size(), list.getCheckedItemCount());
        var row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.username);
        assertEquals("Orrin Vale Writes about trains and tea.", name.getText() + " " + text(row, R.id.description));
        assertNotNull(name.getCompoundDrawablesRelative()[2]);
        settle();
        assertNotNull(((ImageView) row.findViewById(R.id.avatar_image)).getDrawable());
    }

    @Test
    public void unblocksUnchecked() {
        var a = start();
        int row = server.blocked().indexOf("u-202");
        assertTrue(tap(a, row));
        assertFalse(tap(a, row));
        // A third tap leaves the row unchecked, so it is the one sent for unblocking.
        unblock(a, row);
        assertFalse(server.blocked().contains("u-202"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedUnblockKeepsRows() {
        var a = start();
        int row = server.blocked().indexOf("u-203");
        unblock("u-203");
        unblock(a, row);
        assertEquals(a.getString(R.string.manage_blocked_unblock_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing() || a.listView.isItemChecked(row));
        // After the error only the tapped row stays unchecked, so the checked count is one below
        // the row count.
        assertEquals(a.listView.getCount() - 1, a.listView.getCheckedItemCount());
    }
}
