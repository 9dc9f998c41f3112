/*
 * Once every block is removed on the server through the API, the blocked-users screen must show
 * its empty view instead of rows.
 */
package flipboard.activities;

import org.junit.Test;

public class ManageBlockedUsersEmptyTest extends flipboard.AppTest {
    @Test
    public void noBlockedUsersShowsEmptyView() {
        server.blocked().forEach(ManageBlockedUsersActivityTest::unblock);
        org.junit.Assert.assertTrue(ManageBlockedUsersActivityTest.start().findViewById(core.res.R.id.empty_view).isShown());
    }
}
