/*
 * Base screen that fetches the shared manager and sets the orientation on create, and counts the
 * time spent between resume and pause. It routes activity results to per-request listeners
 * registered by startForResult. It can adopt a toolbar as its action bar, rebuilding that
 * toolbar's menu whenever the options menu is invalidated. It lazily creates one busy indicator
 * that counts overlapping loads over the content.
 */
package flipboard.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.core.ObservableTransformer;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Base of the app's screens: the manager, the toolbar, the orientation rule, full screen and the
 * time the screen was active.
 */
public class FlipboardActivity extends AppCompatActivity {
    protected FlipboardManager flipboardManager;
    /** While false, the swipe-to-go-back gesture is off. */
    boolean swipeBackEnabled = true;
    /** True while resumed. */
    protected boolean active;
    /** Active time so far, in ms. */
    protected long timeSpent;
    /** Start of the running active span, 0 when none. */
    protected long activeSince;
    protected boolean startupEnabled = true;
    protected boolean receivedNewIntent;
    protected boolean showActionBar = true;
    protected boolean backButtonHidden;
    protected boolean actionsDisabled;
    private FLToolbar toolbar;
    private ProgressIndicator progressIndicator;
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipboardManager = FlipboardManager.getInstance();
        // Runs after the manager is fetched, since the rule asks it whether the screen is large;
        // with no manager the screen falls back to portrait.
        applyOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Each resume starts a new span; timeSpent keeps adding across resume and pause cycles and
        // is not reset here.
        activeSince = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // A pause with no running span adds nothing, and clearing activeSince stops a second pause
        // from counting twice. Example: resumed at 10,000 ms and paused at 12,500 ms adds 2,500.
        if (activeSince > 0) {
            timeSpent += System.currentTimeMillis() - activeSince;
            activeSince = 0;
        }
    }

    /** The orientation rule: phones stay in portrait, larger screens follow the user. */
    protected void applyOrientation() {
        setRequestedOrientation(flipboardManager != null && flipboardManager.isLargeScreen()
                ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The name of this screen for usage. */
    public String getPageName() {
        return "unknown";
    }

    /** The section this screen shows, if any. */
    public Section getSection() {
        return null;
    }

    /**
     * Installs the toolbar as this screen's action bar: the options menu is built into the toolbar's
     * menu, and item clicks reach the toolbar's menu listeners.
     */
    public void attachToolbar(FLToolbar toolbar) {
        this.toolbar = toolbar;
        Menu menu = toolbar.getMenu();
        // Cleared first, so the options are rebuilt rather than appended to the items already
        // there.
        menu.clear();
        // Both callbacks run in this order, as they would for a framework action bar, so
        // subclasses that build or update items work the same on the toolbar.
        onCreateOptionsMenu(menu);
        onPrepareOptionsMenu(menu);
    }

    /** Told the result of an activity started with {@link #startForResult}. */
    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Starts the activity; its result, with this request code, goes to the listener. */
    public void startForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        // One listener per request code: a second call with the same code replaces the first
        // listener.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener runs at most once; results for codes with
            // no listener reach only the super call.
            resultListeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        }
    }

    /** The installed toolbar, else the toolbar of the content (id toolbar); null when there is none. */
    public FLToolbar getToolbar() {
        if (toolbar != null) {
            return toolbar;
        }
        // Falls back to a content view with the toolbar id, so screens that never call
        // attachToolbar still get their layout's toolbar when it is an FLToolbar.
        View view = findViewById(flipboard.app.R.id.toolbar);
        return view instanceof FLToolbar ? (FLToolbar) view : null;
    }

    @Override
    public void invalidateOptionsMenu() {
        // With an attached toolbar, invalidating rebuilds that toolbar's menu instead of the
        // framework action bar's.
        if (toolbar != null) {
            attachToolbar(toolbar);
        } else {
            super.invalidateOptionsMenu();
        }
    }

    /** The root view of the content this screen set. */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        // The first child of the android.R.id.content frame is the view given to setContentView;
        // null before any content is set.
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    public View getRootContentView() {
        return getContentView();
    }

    public View getMainContentView() {
        return getContentView();
    }

    /** Hides or shows the status bar. */
    public void setFullScreenMode(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Goes back, as home/up and the navigation icon do. */
    public void navigateBack() {
        onBackPressed();
    }

    /** Opens search for the query (none for an empty search box). */
    public void openSearch(String query, String navFrom) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // A null query becomes an empty string.
        intent.putExtra(SearchManager.QUERY, query != null ? query : "");
        startActivity(intent);
    }

    /** The intent of the app's main screen, opened from navFrom. */
    public Intent createMainIntent(String navFrom) {
        return LaunchActivity.createIntent(this, navFrom);
    }

    public void startMainIntent(Intent intent) {
        startActivity(intent);
    }

    /** Sets the exit animation when leaving. */
    protected void overrideExitTransition() {
    }

    @Override
    public void finish() {
        super.finish();
        // The hook runs after super.finish, where a pending exit animation can be set.
        overrideExitTransition();
    }

    public ProgressIndicator getProgressIndicator() {
        // Created on first use and kept, so every stream on this screen shares one counter and one
        // bar.
        if (progressIndicator == null) {
            progressIndicator = new ProgressIndicator();
        }
        return progressIndicator;
    }

    /**
     * A busy indicator over the content, shown while a stream that it wraps is loading.
     */
    public class ProgressIndicator {
        private ProgressBar view;
        private int loading;

        public <T> ObservableTransformer<T, T> whileLoading() {
            // Each subscription adds one and each termination or disposal removes one, both posted
            // to the UI thread. So with two loads running, the bar stays until both have ended.
            return upstream -> upstream
                    .doOnSubscribe(d -> runOnUiThread(() -> show(true)))
                    .doFinally(() -> runOnUiThread(() -> show(false)));
        }

        public boolean isShowing() {
            return view != null && view.getVisibility() == View.VISIBLE;
        }

        private void show(boolean show) {
            // Visibility follows the count, not the last call: with two loads the count goes 1, 2,
            // then 1 when one ends and the bar stays, and it hides only at 0.
            loading += show ? 1 : -1;
            ViewGroup content = findViewById(android.R.id.content);
            // The bar is added to the content frame on the first show, centred and wrap-sized. If
            // the frame is missing, the count still changes and the bar appears on a later call.
            if (view == null && content != null) {
                view = new ProgressBar(FlipboardActivity.this);
                view.setIndeterminate(true);
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            }
            if (view != null) {
                view.setVisibility(loading > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
