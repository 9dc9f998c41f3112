/*
 * A frame that holds pages as FlipChild entries and shows the one at currentIndex, keeping nearby
 * pages attached and the rest detached. A vertical drag is intercepted from the children, and the
 * release decides whether flip runs. flip moves the index, lays out the pages again and posts
 * events through FlipEventBus, counting running flips so that FLIPS_IDLE fires only after the last
 * one. The texture count, acquired on attach and released on detach, sets how many pages stay
 * attached.
 */
package flipboard.app.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.DisplayUtils;
import flipboard.app.flip.FlipEventBus.FlipEvent;
import flipboard.app.flip.FlipEventBus.FlipState;
import flipboard.gui.flip.TextureProvider;

/**
 * Shows one page at a time and flips between pages with a vertical drag: up for the next page,
 * down for the previous one. A page with inner pages (a flipmag) is flipped through first. A drag
 * shorter than the cancel distance flips nothing. Each flip posts FLIP_WILL_COMPLETE, then
 * FLIP_FINISHED, and FLIPS_IDLE once no flip runs.
 */
public class FlipViewController extends FrameLayout {
    protected int cancelDistance;
    private final TextureProvider textureProvider;
    private final List<FlipChild> pages = new ArrayList<>();
    private final int touchSlop;
    private int currentIndex;
    private int runningFlips;
    private int textures;
    private boolean shouldHaveFlipToRefresh = true;
    private boolean flipEnabled = true;
    private boolean hintShown;
    private float downX;
    private float downY;
    private boolean dragging;

    public FlipViewController(Context context, TextureProvider textureProvider) {
        super(context);
        this.textureProvider = textureProvider;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        cancelDistance = (int) DisplayUtils.dpToPx(context, 48);
    }

    /** The shortest drag, in px, that completes a flip. */
    protected int getCancelDistance() {
        return cancelDistance;
    }

    protected boolean shouldShowFlipHint() {
        return pages.size() > 1;
    }

    protected void onFlipHintShown() {
    }

    protected int getDesiredNumberOfTextures() {
        return 3;
    }

    /** Whether a flip back from the first page may ask for a refresh; a detail never does. */
    public void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        this.shouldHaveFlipToRefresh = shouldHaveFlipToRefresh;
    }

    /** While false, drags do not flip (the page scrolls its own content instead). */
    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public void addInitialPage(DetailPage page, Object tag) {
        // Drops every page and child view and resets the index, so this starts a new page list.
        pages.clear();
        removeAllViews();
        currentIndex = 0;
        addPage(page, tag);
    }

    public void addPage(DetailPage page, Object tag) {
        pages.add(new FlipChild(page, tag));
        updatePageViews();
    }

    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    public View getPageView(int index) {
        return pages.get(index).getChild();
    }

    public FlipChild getCurrentView() {
        return pages.isEmpty() ? null : pages.get(currentIndex);
    }

    public int getRunningFlips() {
        return runningFlips;
    }

    /** How many textures this view holds; pages this far from the current one stay laid out. */
    public int getTextureCount() {
        return textures;
    }

    /**
     * Flips one page forward or back, inside the current page first. Returns false when there is
     * no page that way.
     */
    public boolean flip(boolean next) {
        final FlipChild child = getCurrentView();
        if (child == null) {
            return false;
        }
        // This is called before the bounds check, so a page with inner pages turns one of them
        // even at either end of the list; the index moves only when it has none that way.
        boolean inside = child.page.flipInside(next);
        int target = currentIndex + (next ? 1 : -1);
        // For example, with 3 pages at index 2, a forward flip with no inner page gives target 3,
        // which is out of range, so nothing is posted.
        if (!inside && (target < 0 || target >= pages.size())) {
            return false;
        }
        runningFlips++;
        FlipEventBus.post(new FlipEvent(this, FlipState.FLIP_WILL_COMPLETE, child));
        if (!inside) {
            currentIndex = target;
            updatePageViews();
        }
        // FLIP_FINISHED waits for the next pass of the message queue. Flips started before that
        // raise runningFlips, and only the runnable that brings it back to 0 posts FLIPS_IDLE,
        // with the page current at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                runningFlips--;
                FlipEventBus.post(new FlipEvent(FlipViewController.this, FlipState.FLIP_FINISHED, child));
                if (runningFlips == 0) {
                    FlipEventBus.post(new FlipEvent(FlipViewController.this, FlipState.FLIPS_IDLE, getCurrentView()));
                }
            }
        });
        return true;
    }

    /** Keeps the pages within reach of the textures attached, and only the current one visible. */
    private void updatePageViews() {
        // With the 3 textures asked for, reach is max(1, 3 / 2) = 1, so pages from currentIndex -
        // 1 to currentIndex + 1 stay attached; with 0 textures, before attach or after detach,
        // every page is kept.
        int reach = Math.max(1, textures / 2);
        for (int i = 0; i < pages.size(); i++) {
            View view = pages.get(i).getChild();
            if (view == null) {
                continue;
            }
            boolean keep = textures == 0 || Math.abs(i - currentIndex) <= reach;
            if (keep && view.getParent() == null) {
                // Only a view with no parent is added, since addView throws for a view that
                // already has a parent.
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (!keep && view.getParent() == this) {
                removeView(view);
            }
            // Neighbours stay attached but invisible, so only the current page draws.
            view.setVisibility(i == currentIndex ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The count granted is kept and handed back in onDetachedFromWindow.
        textures = textureProvider.acquire(getDesiredNumberOfTextures());
        updatePageViews();
        // The hint plays once per controller, the first time it is attached while holding more
        // than one page.
        if (!hintShown && shouldShowFlipHint()) {
            hintShown = true;
            View current = getPageView(currentIndex);
            if (current != null) {
                // The current page moves up by half the cancel distance and back, for example 48
                // px for a 96 px distance, and then onFlipHintShown runs.
                float peek = -getCancelDistance() / 2f;
                current.animate().translationY(peek).withEndAction(() ->
                        current.animate().translationY(0).withEndAction(this::onFlipHintShown));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        textureProvider.release(textures);
        textures = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // The gesture is taken from the children only once the vertical move passes the
                // touch slop and exceeds the horizontal move, and never while flips are off.
                if (flipEnabled && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true keeps the later events of a gesture that no child consumed coming
                // here.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                dragging = false;
                // An upward drag gives a negative dy and flips forward. From downY 500 to 380, dy
                // is -120, which passes a 96 px cancel distance, so flip(true) runs; a drag of 60
                // px flips nothing.
                if (flipEnabled && Math.abs(dy) > getCancelDistance()) {
                    flip(dy < 0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
