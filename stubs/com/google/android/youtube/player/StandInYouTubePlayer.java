// Stand-in for the YouTube Android Player API's player: no registry serves it. Plays nothing; keeps
// what it is told (video, flags, listeners, playing and fullscreen state) for a run to read back.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player that {@link YouTubePlayerSupportFragment} hands out. Playback callbacks are posted to
 * the main thread, as the real player reports them later than the call that caused them.
 */
public class StandInYouTubePlayer implements YouTubePlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> loadedVideoIds = new ArrayList<>();
    private int fullscreenControlFlags;
    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackEventListener;
    private boolean playing;
    private boolean fullscreen;
    private boolean released;

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
        checkNotReleased();
        fullscreenControlFlags |= controlFlag;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        checkNotReleased();
        fullscreenListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkNotReleased();
        playbackEventListener = listener;
    }

    @Override
    public void loadVideo(String videoId) {
        checkNotReleased();
        loadedVideoIds.add(videoId);
        playing = false;
        // The start and end of buffering are posted together, with nothing loaded in between,
        // unlike the real player, which reports buffering while it fetches the video.
        post(() -> {
            PlaybackEventListener listener = playbackEventListener;
            if (listener != null) {
                listener.onBuffering(true);
                listener.onBuffering(false);
            }
        });
        // Playing follows loading at once, and this player never calls onStopped or onSeekTo.
        play();
    }

    @Override
    public void play() {
        checkNotReleased();
        if (playing || getVideoId() == null) {
            return;
        }
        playing = true;
        post(() -> {
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        });
    }

    @Override
    public void pause() {
        checkNotReleased();
        if (!playing) {
            return;
        }
        playing = false;
        post(() -> {
            if (playbackEventListener != null) {
                playbackEventListener.onPaused();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        checkNotReleased();
        return playing;
    }

    /** Enters or leaves fullscreen and tells the listener at once, as a tap on the button would. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        checkNotReleased();
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    /** Stops playing and drops the listeners. Further calls, other than release, throw. */
    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        playing = false;
        fullscreenListener = null;
        playbackEventListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Read-back for runs and tests.

    /** The last video loaded, or null. */
    public String getVideoId() {
        return loadedVideoIds.isEmpty() ? null : loadedVideoIds.get(loadedVideoIds.size() - 1);
    }

    public List<String> getLoadedVideoIds() {
        return Collections.unmodifiableList(loadedVideoIds);
    }

    public int getFullscreenControlFlags() {
        return fullscreenControlFlags;
    }

    public OnFullscreenListener getOnFullscreenListener() {
        return fullscreenListener;
    }

    public PlaybackEventListener getPlaybackEventListener() {
        return playbackEventListener;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isReleased() {
        return released;
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!released) {
                r.run();
            }
        });
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
