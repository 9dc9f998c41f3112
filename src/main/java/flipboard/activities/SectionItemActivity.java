/*
 * Resolves the section and feed item an activity shows from its launch intent: the "sid" extra
 * selects one of the current user's sections, and "extra_current_item" selects an item inside it,
 * which is then unwrapped. Subclasses read section, feedItem and currentItemId after
 * super.onCreate returns.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FeedItemUtils;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * An activity associated with both a section and a feed item.
 */
public abstract class SectionItemActivity extends FlipboardActivity {
    protected FeedItem feedItem;
    public Section section;
    protected String currentItemId;

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A finishing activity skips both lookups, leaving all three fields null.
        if (isFinishing()) {
            return;
        }
        // Look up section
        Intent intent = getIntent();
        String sid = intent.getStringExtra("sid");
        if (sid != null) {
            section = FlipboardManager.getInstance().getUser().findSectionById(sid);
        }
        String itemId = intent.getStringExtra("extra_current_item");
        // The item is looked up only when a section was found, so without one currentItemId also
        // stays null.
        if (itemId != null && section != null) {
            currentItemId = itemId;
            feedItem = section.findItem(currentItemId);

            feedItem = FeedItemUtils.unwrap(feedItem);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.getInstance().onActivityDetached(section, null);
    }
}
