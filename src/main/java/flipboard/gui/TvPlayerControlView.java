/*
 * An overlay of playback controls, hidden at first, that acts on two targets: the ExoPlayer given
 * by setPlayer, for play/pause and seeking, and a ControlListener, for next, previous, fullscreen
 * and the position and duration shown. While the overlay is visible, a runnable refreshes the
 * position every half second and stops posting itself once the overlay hides. Each control does
 * nothing until its target is set, so the owner should call setPlayer and setMediaPlayerController
 * before showing the controls.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Controls over the TV player: play/pause, previous, next, a seek bar with position and duration, and
 * the fullscreen toggle. Shown and hidden by the screen; the screen answers through a ControlListener.
 */
public class TvPlayerControlView extends FrameLayout {
    /**
     * Refresh period of the position texts and seek bar while the controls show.
     */
    private static final long UPDATE_INTERVAL_MS = 500;

    /** What the controls ask of the screen that plays the video. */
    public interface ControlListener {
        void playNext(UsageEvent.PlaybackStartMethodData method);

        void playPrevious(UsageEvent.PlaybackStartMethodData method);

        boolean isVideo();

        boolean hasNext();

        boolean hasPrevious();

        void exitFullscreen();

        void enterFullscreen();

        long getCurrentPosition();

        long getDuration();

        FeedItem getNextItem();

        boolean isFullscreen();
    }

    /** Told true when the controls show and false when they hide. */
    public interface ShowHideCallback {
        void onShowHide(boolean shown);
    }

    private final ImageButton playButton;
    private final ImageButton nextButton;
    private final ImageButton previousButton;
    private final SeekBar seekBar;
    private final TextView positionView;
    private final TextView durationView;
    private ControlListener controller;
    private ShowHideCallback showHideCallback;
    private Player player;

    /**
     * Re-posts itself only while the overlay is visible; hideControls also removes a pending run.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isControlsShown()) {
                postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public TvPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tv_player_controls, this);
        playButton = findViewById(R.id.tv_control_play);
        nextButton = findViewById(R.id.tv_control_next);
        previousButton = findViewById(R.id.tv_control_previous);
        seekBar = findViewById(R.id.tv_control_seek);
        positionView = findViewById(R.id.tv_control_position);
        durationView = findViewById(R.id.tv_control_duration);
        // Hidden until showControls is called.
        setVisibility(GONE);

        playButton.setOnClickListener(v -> togglePlayback());
        nextButton.setOnClickListener(v -> {
            if (controller != null) {
                controller.playNext(UsageEvent.PlaybackStartMethodData.manual);
            }
        });
        previousButton.setOnClickListener(v -> {
            if (controller != null) {
                controller.playPrevious(UsageEvent.PlaybackStartMethodData.manual);
            }
        });
        findViewById(R.id.tv_control_fullscreen).setOnClickListener(v -> {
            if (controller != null) {
                // Toggles on the listener's own fullscreen state, so this view keeps no copy of
                // it.
                if (controller.isFullscreen()) {
                    controller.exitFullscreen();
                } else {
                    controller.enterFullscreen();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek, so setProgress from the updater never causes a
                // seek, and an unknown or zero duration skips it. For example, a 600000 ms video
                // with the thumb at 250 of max 1000 seeks to 150000 ms.
                if (fromUser && player != null && controller != null && controller.getDuration() > 0) {
                    player.seekTo(controller.getDuration() * progress / bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setMediaPlayerController(ControlListener controller) {
        this.controller = controller;
    }

    public void setShowHideCallback(ShowHideCallback callback) {
        showHideCallback = callback;
    }

    /** The player that play/pause and the seek bar act on. */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean isControlsShown() {
        return getVisibility() == VISIBLE;
    }

    public void showControls() {
        setVisibility(VISIBLE);
        boolean video = controller != null && controller.isVideo();
        // INVISIBLE rather than GONE keeps the layout steady; both buttons hide unless a listener
        // reports video content.
        nextButton.setVisibility(video && controller.hasNext() ? VISIBLE : INVISIBLE);
        previousButton.setVisibility(video && controller.hasPrevious() ? VISIBLE : INVISIBLE);
        updatePlayButton();
        // Removing the pending run first keeps a single update loop when showControls is called
        // twice; the direct run shows the current position at once.
        removeCallbacks(updater);
        updater.run();
        if (showHideCallback != null) {
            showHideCallback.onShowHide(true);
        }
    }

    public void hideControls() {
        setVisibility(GONE);
        removeCallbacks(updater);
        if (showHideCallback != null) {
            showHideCallback.onShowHide(false);
        }
    }

    /** The video started playing: the button offers pause. */
    public void onPlaybackStarted() {
        updatePlayButton();
    }

    private void togglePlayback() {
        if (player == null) {
            // Without a player the tap does nothing.
            return;
        }
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
        } else {
            // After the end, play restarts from the beginning instead of doing nothing.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
        updatePlayButton();
    }

    private void updatePlayButton() {
        // Shows pause while the player is set to play and has not ended, even while buffering, so
        // the icon follows the requested state rather than actual playback.
        boolean playing = player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (controller == null) {
            return;
        }
        // The shared helper clamps the values; with no listener, the texts and bar are left as
        // they are.
        VideoControlsView.showProgress(positionView, durationView, seekBar, controller.getCurrentPosition(), controller.getDuration());
    }
}
