/*
 * Base for screens that show a section's items. Subclasses supply the items and content type and
 * hand over their flip view through attachFlipView. From then on every touch first copies
 * allowPageFlip into that view, so a page can stop flips by clearing the flag. onCreate reads
 * whether a share stream launched the screen, and closeDetail and refreshLayout end the screen or
 * lay it out again.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import core.R;
import flipboard.app.flip.FlipViewController;
import flipboard.model.FeedItem;

/**
 * A screen that shows items of a section, possibly in a flip view.
 */
public abstract class ItemActivity extends SectionItemActivity {
    /** Preview of a partner's item: no social or tuning actions. */
    boolean isPreview;
    /** False when the screen was launched from outside the app (a share stream, the widget). */
    boolean showInApp = true;
    /** While false, the flip view does not flip pages (the page scrolls instead). */
    boolean allowPageFlip = true;
    private FlipViewController flipView;

    /** An action UI over the item (e.g. text selection); none is running on this screen. */
    public interface ActionController {
        boolean isActive();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so showInApp stays true for ordinary launches.
        showInApp = !getIntent().getBooleanExtra("extra_launched_by_sstream", false);
    }

    /** The items on screen. */
    public abstract List<FeedItem> getCurrentItems();

    /** The kind of content, for usage. */
    public abstract String getContentType();

    public ActionController getActionController() {
        // Null by default; a subclass with an action UI overrides this.
        return null;
    }

    protected String getShareUrl() {
        return feedItem != null ? feedItem.getSourceURL() : null;
    }

    void attachFlipView(FlipViewController flipView) {
        this.flipView = flipView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs before the event reaches any child, so a change to allowPageFlip takes effect
        // on the very next touch, including its ACTION_DOWN.
        if (flipView != null) {
            flipView.setFlipEnabled(allowPageFlip);
        }
        return super.dispatchTouchEvent(event);
    }

    void closeDetail() {
        finish();
        // It is called after finish so that the close animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.activity_close_finish_enter, R.anim.activity_close_finish_exit);
    }

    void refreshLayout() {
        View content = getContentView();
        if (content != null) {
            content.requestLayout();
        }
    }
}
