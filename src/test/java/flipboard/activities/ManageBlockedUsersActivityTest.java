package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import core.res.R;
import flipboard.AppTest;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.FlipboardManager;

public class ManageBlockedUsersActivityTest extends AppTest {
    static ManageBlockedUsersActivity start() {
        ActivityController<ManageBlockedUsersActivity> c = Robolectric.buildActivity(ManageBlockedUsersActivity.class).create();
        assertTrue(c.get().getProgressIndicator().isShowing());
        c.start().resume().visible();
        settle();
        assertFalse(c.get().getProgressIndicator().isShowing());
        return c.get();
    }

    static void unblock(String id) {
        FlipboardManager.getInstance().getNetworkClient().getApi().unblock(Collections.singletonList(id), "flipboard").blockingFirst();
    }

    private static boolean tapRow(ManageBlockedUsersActivity a, int i) {
        shadowOf(a.listView).performItemClick(i);
        return ((FLToolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.unblock).isVisible();
    }

    private static void tapUnblock(ManageBlockedUsersActivity a) {
        ((FLToolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.unblock, 0);
        settle();
    }

    @Test
    public void listsBlockedUsersAllChecked() {
        ManageBlockedUsersActivity a = start();
        ListView list = a.listView;
        assertEquals(server.blocked().size(), list.getCount());
        assertEquals(list.getCount(), list.getCheckedItemCount());
        View row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.username);
        assertEquals("Orrin Vale", name.getText());
        assertNotNull(name.getCompoundDrawablesRelative()[2]);
        assertEquals("Writes about trains and tea.", ((TextView) row.findViewById(R.id.description)).getText());
        settle();
        assertNotNull(((ImageView) row.findViewById(R.id.avatar_image)).getDrawable());
    }

    @Test
    public void unblocksUncheckedUsers() {
        ManageBlockedUsersActivity a = start();
        int juniper = server.blocked().indexOf("u-202");
        assertTrue(tapRow(a, juniper));
        assertFalse(tapRow(a, juniper));
        assertTrue(tapRow(a, juniper));
        tapUnblock(a);
        assertFalse(server.blocked().contains("u-202"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedUnblockShowsErrorAndKeepsRows() {
        ManageBlockedUsersActivity a = start();
        int cass = server.blocked().indexOf("u-203");
        unblock("u-203");
        tapRow(a, cass);
        tapUnblock(a);
        assertEquals(a.getString(R.string.manage_blocked_unblock_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(a.listView.isItemChecked(cass));
        assertEquals(a.listView.getCount() - 1, a.listView.getCheckedItemCount());
    }
}
