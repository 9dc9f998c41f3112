/*
 * A VideoView that tracks how far a video got and forwards taps and buffering. Starting playback
 * runs a checker that polls the position every 250 ms and reports each mark passed, stopping once
 * playback stops or every mark is reported. A new URI resets the marks and the view clock. The
 * constructor keeps the prepared hook for itself to attach the buffering listener, then calls the
 * listener given to setOnPreparedListener.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The video player's view: reports taps, the progress marks reached (0, 25, 50 and 75 percent, each
 * once per video), and buffering; sizes itself to the video's aspect ratio.
 */
public class FLVideoView extends VideoView {
    private static final long PROGRESS_INTERVAL_MS = 250;
    private static final int[] PROGRESS_MARKS = {0, 25, 50, 75};

    public interface TapListener {
        void onTap();
    }

    /** A progress mark, in percent of the duration, was reached. */
    public interface ProgressListener {
        void onProgress(int index);
    }

    public interface BufferingUpdateCallback {
        void onBufferingUpdate(int percent);
    }

    private final TapListener tapListener;
    private final ProgressListener progressListener;
    private BufferingUpdateCallback bufferingUpdateCallback;
    private MediaPlayer.OnPreparedListener preparedListener;
    private Uri videoUri;
    private long viewStartTime = System.currentTimeMillis();
    private int nextMark;

    private final Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            int duration = getDuration();
            if (duration > 0) {
                // The multiplication is done as a long so that position times 100 cannot overflow
                // an int; for example, 45000 ms of a 60000 ms video is 75 percent.
                int percent = (int) (getCurrentPosition() * 100L / duration);
                // Reports every mark passed since the last check, so after a seek to 60 percent
                // the marks 0, 25 and 50 arrive in one run.
                while (nextMark < PROGRESS_MARKS.length && percent >= PROGRESS_MARKS[nextMark]) {
                    progressListener.onProgress(PROGRESS_MARKS[nextMark++]);
                }
            }
            // It stops rescheduling when playback is paused or every mark is done; start runs the
            // checker again.
            if (isPlaying() && nextMark < PROGRESS_MARKS.length) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public FLVideoView(Context context, TapListener tapListener, ProgressListener progressListener) {
        super(context);
        this.tapListener = tapListener;
        this.progressListener = progressListener;
        // This goes to super because this class's setOnPreparedListener only stores the listener;
        // the buffering listener is attached to the player on every prepare.
        super.setOnPreparedListener(mp -> {
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (bufferingUpdateCallback != null) {
                    bufferingUpdateCallback.onBufferingUpdate(percent);
                }
            });
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
    }

    public void setBufferingUpdateCallback(BufferingUpdateCallback callback) {
        bufferingUpdateCallback = callback;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** A new video restarts the view time and the progress marks. */
    @Override
    public void setVideoURI(Uri uri) {
        // Setting the same URI again keeps the marks already reported and the start time.
        if (!uri.equals(videoUri)) {
            videoUri = uri;
            viewStartTime = System.currentTimeMillis();
            nextMark = 0;
        }
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        super.start();
        // Removing the pending check first keeps repeated start calls from running two polling
        // loops.
        removeCallbacks(progressChecker);
        progressChecker.run();
    }

    /** Time since this video was put in the view, in ms, whether it played or not. */
    public long getTotalWatchedTime() {
        return System.currentTimeMillis() - viewStartTime;
    }

    /** Fits the view to the video's aspect ratio: full width in portrait, full height otherwise. */
    public void updateLayout(int videoWidth, int videoHeight, int orientation) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = screenWidth;
                // Portrait example: a 1080 x 1920 screen and a 1280 x 720 video give a width of
                // 1080 and a height of 1080 * 720 / 1280 = 607, capped at the screen height.
                lp.height = Math.min(screenHeight, screenWidth * videoHeight / videoWidth);
            } else {
                lp.height = screenHeight;
                // Otherwise the height fills the screen and the width follows the ratio, capped at
                // the screen width.
                lp.width = Math.min(screenWidth, screenHeight * videoWidth / videoHeight);
            }
        }
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tapListener.onTap();
        }
        // Every ACTION_UP counts as a tap, even after a drag, and every event is consumed.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling so that no check runs after the view leaves the window.
        removeCallbacks(progressChecker);
        super.onDetachedFromWindow();
    }
}
