/*
 * Playback controls built in two steps: the constructor only stores the Callback and hides the
 * view, and setup inflates the layout and wires every button to the callback. All player state is
 * read from the callback on demand, with no copy kept. show starts a half-second loop that
 * refreshes position, duration, buffer and seek bar until hide. Play, rotate and the end of a seek
 * drag also report an ad interaction. showProgress is shared with the TV controls, so both format
 * times and fill the bar the same way.
 */
package flipboard.gui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;

/**
 * Controls over the video player: play/pause, previous and next (when navigation is offered), a
 * seek bar with position and duration, the rotate button and a preview of the next video.
 */
public class VideoControlsView extends FrameLayout {
    private static final long UPDATE_INTERVAL_MS = 500;

    /** What the controls ask of the screen that plays the video. */
    public interface Callback {
        void next();

        void previous();

        boolean hasNext();

        boolean hasPrevious();

        void seekTo(int millis);

        boolean isInVideoOrientation();

        void rotateToVideoOrientation();

        void rotateToPortrait();

        FeedItem getNextItem();

        boolean isVideoNavigationEnabled();

        int getBufferPercentage();

        int getDuration();

        boolean isPlaying();

        int getCurrentPosition();

        void start();

        void pause();

        void onAdInteraction();
    }

    private final Callback callback;
    /**
     * The view fields stay null until setup; setEnabled, refresh and updateProgress check for that
     * first.
     */
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private SeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    private TextView upNextView;

    /**
     * Re-posts itself only while the controls show; hide also removes a pending run.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public VideoControlsView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        setVisibility(GONE);
    }

    /** Builds the controls; they stay disabled until the video is prepared. */
    public void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_controls, this);
        playButton = findViewById(R.id.video_controls_play);
        nextButton = findViewById(R.id.video_controls_next);
        previousButton = findViewById(R.id.video_controls_previous);
        seekBar = findViewById(R.id.video_controls_seek);
        positionView = findViewById(R.id.video_controls_position);
        durationView = findViewById(R.id.video_controls_duration);
        upNextView = findViewById(R.id.video_controls_up_next);

        playButton.setOnClickListener(v -> {
            if (callback.isPlaying()) {
                callback.pause();
            } else {
                callback.start();
            }
            // Every tap on play counts as an ad interaction, whichever way it toggles.
            callback.onAdInteraction();
            // The progress loop never redraws the icon, so it is refreshed here.
            refresh();
        });
        nextButton.setOnClickListener(v -> callback.next());
        previousButton.setOnClickListener(v -> callback.previous());
        findViewById(R.id.video_controls_rotate).setOnClickListener(v -> {
            if (callback.isInVideoOrientation()) {
                callback.rotateToPortrait();
            } else {
                callback.rotateToVideoOrientation();
            }
            callback.onAdInteraction();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Casting to long before multiplying keeps long videos from overflowing int:
                    // 7200000 ms at 500 of max 1000 gives 3600000 ms. Only user drags seek.
                    callback.seekTo((int) ((long) callback.getDuration() * progress / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                callback.onAdInteraction();
            }
        });
        // The owner must call setEnabled(true) later; until then the buttons and bar ignore input.
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Before setup there are no children to pass the state to.
        if (playButton != null) {
            playButton.setEnabled(enabled);
            nextButton.setEnabled(enabled);
            previousButton.setEnabled(enabled);
            seekBar.setEnabled(enabled);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        refresh();
        // Removing first keeps a single loop when show is called while the controls already show.
        removeCallbacks(updater);
        updater.run();
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(updater);
    }

    private void refresh() {
        if (playButton == null) {
            return;
        }
        boolean navigation = callback.isVideoNavigationEnabled();
        // The arrows and the up-next text need navigation enabled as well as a neighbouring item;
        // hidden arrows stay INVISIBLE to keep the layout.
        nextButton.setVisibility(navigation && callback.hasNext() ? VISIBLE : INVISIBLE);
        previousButton.setVisibility(navigation && callback.hasPrevious() ? VISIBLE : INVISIBLE);
        FeedItem next = navigation ? callback.getNextItem() : null;
        // The preview shows only when the next item has a stripped title.
        if (next != null && next.getStrippedTitle() != null) {
            upNextView.setText(getContext().getString(R.string.video_up_next, next.getStrippedTitle()));
            upNextView.setVisibility(VISIBLE);
        } else {
            upNextView.setVisibility(GONE);
        }
        playButton.setImageResource(callback.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (seekBar == null) {
            return;
        }
        showProgress(positionView, durationView, seekBar, callback.getCurrentPosition(), callback.getDuration());
        // Maps the buffer percentage onto the bar: 40 percent of max 1000 gives 400.
        seekBar.setSecondaryProgress(callback.getBufferPercentage() * seekBar.getMax() / 100);
    }

    /** Shows the position (kept within 0 and the duration) and the duration, in ms, as times and on the bar. */
    static void showProgress(TextView positionView, TextView durationView, SeekBar seekBar, long position, long duration) {
        // Negative durations become 0 and the position is clamped into 0 to duration, so 70000 ms
        // against 60000 shows 1:00 of 1:00.
        duration = Math.max(0, duration);
        position = Math.min(Math.max(0, position), duration);
        positionView.setText(DateUtils.formatElapsedTime(position / 1000));
        durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
        // Long math avoids overflow, and with no duration the bar stays at 0 instead of dividing
        // by zero; for example, 15000 of 60000 with max 1000 gives 250.
        seekBar.setProgress(duration > 0 ? (int) (position * seekBar.getMax() / duration) : 0);
    }
}
