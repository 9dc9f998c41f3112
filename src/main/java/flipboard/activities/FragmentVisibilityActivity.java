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
    public void onPause() {
        super.onPause();
        Fragment parentFragment = getParentFragment();
        // Skipped while hidden, because a hide has already gone through setViewPaused when isResumed()
        // held.
        if (visible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            setViewPaused(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        if (isResumed()) {
            if (visibility) {
                setViewResumed(false);
            } else {
                setViewPaused(false);
            }
        }
        // Updated after the pause or resume, so the checks in onPause and onResume see the new state from
        // then on.
        visible = visibility;
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parentFragment = getParentFragment();
        if (visible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            setViewResumed(true);
        }
    }

    /**
     * The flag is only logged. Both resume paths activate the view the same way.
     */
    public void setViewResumed(boolean isResuming) {
        logger.debug("> %s , isResuming: %s", className, isResuming);
        View v = getView();
        if (v != null) {
            FlipHelper.setActive(v, true);
        }
    }

    public void setViewPaused(boolean isPausing) {
        logger.debug("  %s < , isPausing: %s", className, isPausing);
        View v = getView();
        if (v != null) {
            FlipHelper.setActive(v, false);
        }
    }
}
