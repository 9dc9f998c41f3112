/*
 * Owns one ExoPlayer for the life of the screen. The constructor builds the player paused and
 * attaches it to the player view and the control view. When the context is a lifecycle owner, it
 * also ties release to that context's destroy event. load then prepares each URL. A player
 * listener drives the busy view, the once-per-load ready report, the end-of-video progress and the
 * play-time clock. The clock counts only time spent actually playing and splits off time with
 * captions on. setAdsLoader may swap the content for an ad-wrapped source. reset or release closes
 * the accounting with at most one onPlayTimeReported per load, and release frees the player for
 * good.
 */
package flipboard.gui;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import flipboard.service.AdManager;
import flipboard.util.DebugLog;

/**
 * An ExoPlayer on a PlayerView: loads a URL, shows the busy view while buffering, gives the control
 * view the player, and reports readiness, progress, play time, playing state and ad events. The
 * player is released when the screen is destroyed.
 */
public class VideoComponent {
    private static final DebugLog log = DebugLog.create("video_component");
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /** What the component reports to its screen. */
    public interface VideoListener {
        void onPlayerReady();

        /** Percent played, 0 to 100 (100 at the end), and the play time so far. */
        void onProgressChanged(float progress, long playTimeMs);

        /** Total play time of the video, reported once when it is left. */
        void onPlayTimeReported(long totalPlayTimeMs, int closedCaptionsTotalMs);

        /** True while the video actually plays. */
        void onPlayingChanged(boolean isPlaying);

        void onAdEvent(AdEvent event, boolean isPreRoll);
    }

    private final PlayerView playerView;
    private final FLBusyView loadingView;
    private final SimpleExoPlayer player;
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private VideoListener listener;
    /**
     * The plain content source, kept so an ads source can wrap it later; it is null before load
     * and after reset.
     */
    private MediaSource contentSource;
    private ImaAdsLoader adsLoader;
    private boolean ready;
    private boolean contentStarted;
    private boolean captionsOn;
    /**
     * Elapsed-realtime start of the current playing stretch, or 0 when not playing; stretches are
     * folded into playTimeMs when playing stops.
     */
    private long playingSince;
    private long playTimeMs;
    private long captionsTimeMs;
    /**
     * Starts true so nothing is reported before the first load; load sets it false and the first
     * report sets it back.
     */
    private boolean playTimeReported = true;
    private boolean released;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long duration = getDuration();
            if (listener != null && duration > 0) {
                // The percent is position over duration, capped at 100, so 30000 ms of 120000
                // gives 25; nothing is sent while the duration is unknown.
                listener.onProgressChanged(Math.min(100f, getCurrentPosition() * 100f / duration), currentPlayTime());
            }
            // Stops re-posting once playback pauses; onIsPlayingChanged restarts the loop.
            if (player.isPlaying()) {
                playerView.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * @param captionsButton toggles the captions, and the time with captions on is counted; null for none
     * @param muted          plays without sound
     */
    public VideoComponent(PlayerView playerView, FLBusyView loadingView, View captionsButton, boolean muted,
                          TvPlayerControlView controlView) {
        this.playerView = playerView;
        this.loadingView = loadingView;
        mediaSourceFactory = new DefaultMediaSourceFactory(playerView.getContext());
        player = new SimpleExoPlayer.Builder(playerView.getContext()).setMediaSourceFactory(mediaSourceFactory).build();
        player.setPlayWhenReady(false);
        if (muted) {
            player.setVolume(0f);
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                VideoComponent.this.loadingView.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                // The ready flag makes onPlayerReady fire once per load, even if the player
                // returns to buffering and then to ready again.
                if (state == Player.STATE_READY && !ready) {
                    ready = true;
                    if (listener != null) {
                        listener.onPlayerReady();
                    }
                } else if (state == Player.STATE_ENDED && listener != null) {
                    // Reports 100 at the end, since the periodic updater stops once playing stops.
                    listener.onProgressChanged(100f, currentPlayTime());
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                long now = SystemClock.elapsedRealtime();
                if (isPlaying) {
                    playingSince = now;
                    // Marks the content as begun the first time anything other than an ad plays;
                    // ad events use this to tell pre-rolls from later ads.
                    contentStarted = contentStarted || !player.isPlayingAd();
                    // Cancelling first keeps only one progress loop when playing toggles quickly.
                    VideoComponent.this.playerView.removeCallbacks(progressUpdater);
                    progressUpdater.run();
                } else if (playingSince > 0) {
                    addPlayTime(now - playingSince);
                    playingSince = 0;
                }
                if (listener != null) {
                    listener.onPlayingChanged(isPlaying);
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                VideoComponent.this.playerView.requestLayout();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                log.warning("playback failed: %s", error);
                VideoComponent.this.loadingView.setVisibility(View.GONE);
            }
        });
        playerView.setPlayer(player);
        controlView.setPlayer(player);
        if (captionsButton != null) {
            captionsButton.setOnClickListener(v -> setCaptionsOn(!captionsOn));
            setCaptionsOn(false);
        }
        // Only a context that is a LifecycleOwner ties release to its destroy event.
        if (playerView.getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) playerView.getContext()).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    release();
                }
            });
        }
    }

    /** Prepares the URL; it plays once setPlayWhenReady(true). */
    public void load(String url, VideoListener listener) {
        this.listener = listener;
        // Clears the per-video state so the ready report, pre-roll detection and play-time totals
        // start fresh for this URL.
        ready = false;
        contentStarted = false;
        playTimeMs = 0;
        captionsTimeMs = 0;
        playTimeReported = false;
        contentSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        player.setMediaSource(contentSource);
        player.prepare();
        loadingView.setVisibility(View.VISIBLE);
    }

    /** Plays the loaded video behind the loader's ads; attaching the same loader again does nothing. */
    public void setAdsLoader(ImaAdsLoader loader) {
        DataSpec adTag = AdManager.getPreRollAdTag();
        // Does nothing when the same loader is passed again, before load, or when AdManager gives
        // no pre-roll tag.
        if (loader == adsLoader || contentSource == null || adTag == null) {
            return;
        }
        adsLoader = loader;
        // isPreRoll is true for ads that arrive before the content has played.
        AdManager.setAdEventListener(event -> {
            if (listener != null) {
                listener.onAdEvent(event, !contentStarted);
            }
        });
        loader.setPlayer(player);
        // Replaces the content source with one that plays the tag's ads around it in the player
        // view, then prepares again.
        player.setMediaSource(new AdsMediaSource(contentSource, adTag, adTag.uri, mediaSourceFactory, loader, playerView));
        player.prepare();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // After release the player must not be touched, so calls made then are ignored.
        if (!released) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /** The container that ads are shown in. */
    public ViewGroup getAdContainer() {
        return playerView.getAdViewGroup();
    }

    /** Width over height of the video, 0 while unknown. */
    public float getAspectRatio() {
        VideoSize size = player.getVideoSize();
        // Scales the width by the pixel aspect ratio: 1440 by 1080 with a ratio of 4/3 gives
        // 1920/1080, about 1.78.
        return size.height == 0 ? 0f : size.width * size.pixelWidthHeightRatio / size.height;
    }

    /** In ms; 0 while unknown. */
    public long getDuration() {
        long duration = player.getDuration();
        // C.TIME_UNSET is mapped to 0 so callers can test for duration > 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** The player's state for usage: idle, buffering, ready or ended. */
    public String getPlayerState() {
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return "buffering";
            case Player.STATE_READY:
                return "ready";
            case Player.STATE_ENDED:
                return "ended";
            default:
                return "idle";
        }
    }

    /** Reports the play time of the current video, then stops and clears the player for the next one. */
    public void reset() {
        // Reports first, while the listener and counters still hold this video's values.
        reportPlayTime();
        playerView.removeCallbacks(progressUpdater);
        adsLoader = null;
        contentSource = null;
        // stop(true) resets the player, and clearMediaItems empties its playlist; the player and
        // its listener stay for the next load.
        player.stop(true);
        player.clearMediaItems();
    }

    private void release() {
        if (released) {
            return;
        }
        reportPlayTime();
        // The flag is set after the report so the report still runs, and before freeing so a
        // second call returns early.
        released = true;
        playerView.removeCallbacks(progressUpdater);
        playerView.setPlayer(null);
        player.release();
    }

    private void reportPlayTime() {
        if (playTimeReported) {
            return;
        }
        playTimeReported = true;
        // The total is taken before the open stretch is folded in; currentPlayTime already counts
        // that stretch, so the report covers time up to now.
        long total = currentPlayTime();
        if (playingSince > 0) {
            addPlayTime(SystemClock.elapsedRealtime() - playingSince);
            // Restarts the stretch at now if still playing, so the folded time is not counted
            // twice later.
            playingSince = player.isPlaying() ? SystemClock.elapsedRealtime() : 0;
        }
        if (listener != null) {
            listener.onPlayTimeReported(total, (int) captionsTimeMs);
        }
    }

    private long currentPlayTime() {
        // Closed stretches plus the open one: 40000 banked and playing for 5000 more gives 45000.
        return playTimeMs + (playingSince > 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    private void addPlayTime(long ms) {
        playTimeMs += ms;
        // Time is charged to captions by the flag at the moment a stretch is folded in, which is
        // why setCaptionsOn folds first.
        if (captionsOn) {
            captionsTimeMs += ms;
        }
    }

    private void setCaptionsOn(boolean on) {
        // Closes the running stretch at the switch, so time before it is charged to the old
        // captions state and time after it to the new one.
        if (playingSince > 0) {
            long now = SystemClock.elapsedRealtime();
            addPlayTime(now - playingSince);
            playingSince = now;
        }
        captionsOn = on;
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }
}
