// Stand-in for the YouTube Android Player API (YouTubePlayerSupportFragment, as an androidx
// Fragment): no registry serves it. Renders an empty FrameLayout; hands out a StandInYouTubePlayer.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A fragment that provides a player. {@link #initialize} answers once the fragment is started (at
 * once when it already is): with a new {@link StandInYouTubePlayer}, or with the failure set by
 * {@link #setNextInitializationResult}.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private static YouTubeInitializationResult nextResult;

    private String developerKey;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private StandInYouTubePlayer player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** For tests: the next initialization, in any fragment, ends with this result (once). */
    public static void setNextInitializationResult(YouTubeInitializationResult result) {
        nextResult = result;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        this.developerKey = developerKey;
        pendingListener = listener;
        if (isAdded() && getView() != null && isStarted()) {
            deliver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        deliver();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    // Read-back for runs and tests.

    /** The player handed out last, or null before a successful initialization. */
    public StandInYouTubePlayer getPlayer() {
        return player;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    private boolean isStarted() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
    }

    private void deliver() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        if (listener == null) {
            return;
        }
        pendingListener = null;
        YouTubeInitializationResult result = nextResult;
        nextResult = null;
        // A result other than SUCCESS can come only from setNextInitializationResult; the real
        // fragment fails when it can't reach the YouTube app's service.
        if (result != null && result != YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationFailure(this, result);
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new StandInYouTubePlayer();
        // wasRestored is always false here, while the real fragment passes true when it restores a
        // player from saved state.
        listener.onInitializationSuccess(this, player, false);
    }
}
