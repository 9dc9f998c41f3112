package flipboard.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import core.res.R;
import flipboard.AppTest;

public class ManageBlockedUsersEmptyTest extends AppTest {
    @Test
    public void noBlockedUsersShowsEmptyView() {
        for (String id : server.blocked()) {
            ManageBlockedUsersActivityTest.unblock(id);
        }
        assertEquals(View.VISIBLE, ManageBlockedUsersActivityTest.start().findViewById(R.id.empty_view).getVisibility());
    }
}
