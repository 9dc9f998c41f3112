/*
 * Extends the platform web view so that each over-scroll, after the base class has handled it, is
 * passed on to one optional listener with the same scroll position and edge flags.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view; it tells a listener when a scroll runs past the content's edge.
 */
public class FLWebView extends WebView {
    /**
     * Public and set directly by the owner; null means over-scrolls are not reported.
     */
    public OverScrollListener overScrollListener;

    public interface OverScrollListener {
        /** l and t are the scroll position (t == 0 at the top); clamped is true at an edge. */
        void onOverScroll(int l, int t, boolean clampedX, boolean clampedY);
    }

    public FLWebView(Context context) {
        super(context);
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            overScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
