/*
 * Plays one YouTube video for a feed item. onCreate resolves the video id from the extras, builds
 * the toolbar and adds a player fragment; the player API then calls onInitializationSuccess, which
 * loads the video, or onInitializationFailure, which may open a recovery dialog whose result
 * retries initialization in onActivityResult. Fullscreen changes switch the toolbar and system UI
 * together, a two-finger pinch on large screens closes the activity, and finish reports the time
 * spent to the section event bus.
 */
package flipboard.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.resid.ResourceAnimations;
import app.resid.drawable.ResourceIds;
import app.resid.drawable.ResourceLayouts;
import app.resid.ResourceStrings;
import app.ui.DisplayUtils;
import app.usage.UsageLogger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeEvent;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.DebugLog;
import flipboard.util.YouTubeUtil;

public class YouTubePlayerActivity extends SectionItemActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
    private static DebugLog logger = YouTubeUtil.log;
    /**
     * Set by onFullscreen and read when playback starts so the system UI matches the current mode.
     */
    boolean fullscreen = false;

    private YouTubePlayer youTubePlayer;
    private YouTubePlayerSupportFragment playerFragment;
    private Dialog errorDialog;
    /**
     * Distance between the first two pointers on the latest multi-touch event; startPinchDistance
     * is that distance when the second finger went down, and 0 when no pinch is being tracked.
     */
    private double pinchDistance;
    private double startPinchDistance;
    private String videoId;
    private FLToolbar toolbar;

    private boolean logUsage;

    private void setupToolbar() {
        // Replaces the toolbar found in onCreate with getToolbar(); if that returns null, toolbar
        // stays null and the hide and show helpers do nothing.
        toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.configure(true, !backButtonHidden, null);
        Menu mainMenu = toolbar.getMenu();
        if (feedItem != null) {
            FeedItem primaryItem = feedItem.getPrimaryItem();
            boolean openedFromBriefing = getIntent().getBooleanExtra("opened_from_briefing", false);
            // Item actions stay enabled unless the activity was opened from the briefing or
            // actions are disabled.
            toolbar.setupItemMenu(section, primaryItem, true, true, feedItem, "detail", !openedFromBriefing && !actionsDisabled);
            super.onCreateOptionsMenu(mainMenu);
        }
    }

    private void hidePlayerToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void showPlayerToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        // A custom layout flag makes fullscreen changes come to onFullscreen, and landscape always
        // goes fullscreen.
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        youTubePlayer.setOnFullscreenListener(this);

        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPaused() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onBuffering(boolean isPlaying) {
            }

            @Override
            public void onPlaying() {
                // Reapplies the system UI state for the current mode each time playback starts.
                if (fullscreen) {
                    DisplayUtils.hideSystemUi(YouTubePlayerActivity.this);

                } else {
                    DisplayUtils.showSystemUi(YouTubePlayerActivity.this);
                }
            }

            @Override
            public void onSeekTo(int cause) {
            }
        });

        // A restored player keeps its own video and position, so the video is loaded only on a
        // fresh initialization.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (FlipboardManager.getInstance().isLargeScreen()) {
            final int action = ev.getAction();

            // Pythagorean distance between pointers 0 and 1, e.g. offsets of 120 and 160 pixels
            // give 200.
            if (ev.getPointerCount() >= 2) {
                double width = Math.abs(ev.getX(0) - ev.getX(1));
                double height = Math.abs(ev.getY(0) - ev.getY(1));
                pinchDistance = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
            }

            // && binds tighter than ||, so this reads (two pointers and ACTION_DOWN) or
            // ACTION_POINTER_2_DOWN.
            if (ev.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                startPinchDistance = pinchDistance;
            }

            // A release ends the gesture: if the fingers ended no more than 10% farther apart than
            // they started, the activity closes, e.g. start 200 and end 215 is within 220 and
            // closes, while end 260 does not. Otherwise tracking resets to 0.
            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                if (startPinchDistance > 0 && pinchDistance <= startPinchDistance * 1.1) {
                    finish();
                    return true;
                }
                startPinchDistance = 0;
            }

            // Multi-touch events are not passed on, so the player never sees the pinch.
            if (ev.getPointerCount() > 1) {
                return false;
            }

            // An IllegalArgumentException from dispatch is logged, and the event is reported as
            // not handled.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                DebugLog.main.error(e);
                return false;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // Adds the current active stretch to the accumulated time, e.g. 5000 ms already counted
        // plus 2000 ms since activeSince gives 7000 ms.
        long duration = timeSpent;
        if (activeSince > 0) {
            duration += System.currentTimeMillis() - activeSince;
        }

        if (section != null) {
            SectionEvents.bus.post(new SectionTimeEvent(section.getSectionId(), duration));
        }

        setResult(3, resultIntent);
        super.finish();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Only one recovery dialog is shown at a time; request code 1 is what onActivityResult
            // checks to retry.
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = result.getErrorDialog(this, 1);
                errorDialog.show();
            }
        } else {
            // Errors the user cannot fix are shown as a long toast containing the result's text.
            String errorMessage = String.format(getString(ResourceStrings.youtube_error_format), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;

        // Entering fullscreen hides the toolbar before the system UI; leaving shows the system UI
        // before the toolbar.
        if (fullscreen){
            hidePlayerToolbar();
            DisplayUtils.hideSystemUi(this);

        } else {
            DisplayUtils.showSystemUi(this);
            showPlayerToolbar();
        }
    }

    @Override
    public View getMainContentView() {
        return getRootContentView().findViewById(ResourceIds.player_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code given to getErrorDialog: the dialog is cleared and the fragment
        // is initialized again, which leads back to one of the initialization callbacks.
        if (requestCode == 1) {
            DebugLog.main.debug("recovery");
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
            if (playerFragment != null) {
                playerFragment.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("creating YouTubePlayerActivity");

        // If we were never set, leave
        if (feedItem == null && getIntent().getExtras() == null) {
            finish();
            return;
        }

        setFullScreenMode(true);
        setContentView(ResourceLayouts.activity_youtube_player);
        toolbar = findViewById(ResourceIds.toolbar);
        setupToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("youtube_video_id")) {
            videoId = extras.getString("youtube_video_id");
        }

        // Remove extra params from id
        if (videoId != null) {
            // Drops everything from the first '?', so "abc123?t=10" becomes "abc123".
            int index = videoId.indexOf('?');
            if (index >= 0) {
                videoId = videoId.substring(0, index);
            }
        }

        // A feed item alone is enough to continue, even when no video id was found.
        if (videoId == null && feedItem == null) {
            finish();
            return;
        }

        if (playerFragment == null) {
            playerFragment = YouTubeUtil.newPlayerFragment(this);
        }

        // Log service usage
        if (extras != null) {
            String navFrom = extras.getString("flipboard_nav_from");
            logUsage = extras.getBoolean("log_usage", false);
            // Opening is logged only when the "log_usage" extra is true and a feed item exists;
            // onDestroy logs the view under the same condition.
            if (logUsage && feedItem != null) {
                UsageLogger.logItemOpened(feedItem, section, navFrom, null, null, -1, false);
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Puts the player fragment into the container that getMainContentView returns.
        transaction.add(ResourceIds.player_container, playerFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before usage logging and super.onDestroy, and drops the reference so
        // it is not used again.
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }

        if (logUsage && feedItem != null){
            UsageLogger.logItemViewed(feedItem, section, false, 1, 1, timeSpent, null, null, false, -1, false);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Playback is paused before super.onPause; an IllegalStateException from the player is
            // logged so super.onPause still runs.
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            }

        } catch (IllegalStateException e) {
            DebugLog.main.error(e);
        }
        super.onPause();
    }

    @Override
    protected void overrideExitTransition() {
        // No enter animation for the incoming screen, and the activity leaves with the exit
        // animation.
        overridePendingTransition(0, ResourceAnimations.activity_exit);
    }

    /**
     * Nothing is written to outState, and the superclass is not called, so a recreated activity
     * rebuilds its player from the intent in onCreate.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public String getPageName() {
        return "item_youtube";
    }
}
