package flipboard.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import flipboard.flip.FlipHelper;
import flipboard.util.DebugLog;

/**
 * Turns flipping on or off for the content view as the activity is resumed, paused, or shown and
 * hidden.
 */
public abstract class FragmentVisibilityActivity extends BaseFragmentActivity {
    private static final DebugLog logger = DebugLog.create("pages");
    private final String className;
    private boolean visible;

    public FragmentVisibilityActivity() {
        className = this.getClass().getSimpleName();
        // Treated as visible from the start, so the first resume activates the view before any
        // visibility change.
        visible = true; // assume this activity starts out visible
    }

    @Override
    public void e2() {
        super.e2();
        Fragment c = Z0();
        // Skipped while hidden, because a hide has already gone through setViewPaused when E1()
        // held.
        if (visible && (c == null || c.o1())) {
            setViewPaused(true);
        }
    }

    @Override
    public void h3(boolean visibility) {
        super.h3(visibility);
        if (E1()) {
            if (visibility) {
                setViewResumed(false);
            } else {
                setViewPaused(false);
            }
        }
        // Updated after the pause or resume, so the checks in e2 and j2 see the new state from
        // then on.
        visible = visibility;
    }

    @Override
    public void j2() {
        super.j2();
        Fragment c = Z0();
        if (visible && (c == null || c.o1())) {
            setViewResumed(true);
        }
    }

    /**
     * The flag is only logged. Both resume paths activate the view the same way.
     */
    public void setViewResumed(boolean isResuming) {
        logger.debug("> %s , isResuming: %s", className, isResuming);
        View v = p1();
        if (v != null) {
            FlipHelper.setActive(v, true);
        }
    }

    public void setViewPaused(boolean isPausing) {
        logger.debug("  %s < , isPausing: %s", className, isPausing);
        View v = p1();
        if (v != null) {
            FlipHelper.setActive(v, false);
        }
    }
}
