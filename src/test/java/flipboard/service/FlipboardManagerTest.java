/*
 * Checks that after startup FlipboardManager's user matches the test server's user state: uid
 * 1001, a section/video section, and one section per entry of its sections array.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import flipboard.AppTest;

public class FlipboardManagerTest extends AppTest {
    @Test
    public void userSectionsLoadFromServerWhenAppStarts() {
        User user = FlipboardManager.getInstance().getUser();
        assertEquals("1001", user.getUid());
        assertNotNull(user.findSectionById("section/video"));
        assertEquals(server.userState().getAsJsonArray("sections").size(), user.getSections().size());
    }
}
