/*
 * Sends a server save of the item into the section through the manager singleton's API client.
 * FlipboardNavigator.whenDone gets that request with a toast action that shows "saved", and null
 * as its last argument.
 */
package flipboard.util;

import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Saves items for later, on the server.
 */
public class SaveUtil {
    public static void save(final FlipboardActivity activity, FeedItem item, Section section) {
        FlipboardNavigator.whenDone(activity, FlipboardManager.getInstance().getFlapClient().save(section.getSectionId(), item),
                () -> Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show(), null);
    }
}
