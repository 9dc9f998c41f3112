/*
 * Runs a full-screen player for one video, which may be a VAST ad, that is launched with an Intent
 * giving the URL, section, feed item id, ad metric values and a fired-impression array. readIntent
 * fills the fields, and onResume calls startPlayback, which sets the URI, seeks, opens a
 * viewability session and requests audio focus. onPrepared then sizes the layout and starts the
 * video. Progress and completion go to ad tracking along with the shared impression array, and
 * finish returns the position, a completed flag and that array to the caller. The controls
 * callback requests a sensor orientation and sets the landscape and reverseLandscape flags, and an
 * OrientationEventListener later hands rotation back to SCREEN_ORIENTATION_USER.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.usage.UsageLogger;
import core.R;
import core.ads.VastUtil;
import core.ads.ViewabilitySession;
import core.toolbox.rx.Lifecycle;
import core.util.ColorUtil;
import core.util.ViewUtil;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLVideoView;
import flipboard.gui.VideoControlsView;
import flipboard.gui.board.VideoAdTracking;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeEvent;
import flipboard.io.NetworkConnectedEvent;
import flipboard.io.NetworkEvent;
import flipboard.model.Ad;
import flipboard.model.AdMetricValues;
import flipboard.model.FeedItem;
import flipboard.model.Vast;
import flipboard.service.AdTracker;
import flipboard.service.FeedItemUtils;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.DebugLog;
import flipboard.util.SectionUtil;
import flipboard.util.UsageTracker;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Acts as its own listener for the player's completion, error, prepared and size-change callbacks
 * and for clicks on the video view. onCreate registers the first four on the view, and onPrepared
 * registers the size-change listener on the MediaPlayer itself.
 */
public class VideoActivity extends FlipboardActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private static final DebugLog LOG = DebugLog.create("video");
    private FeedItem feedItem;
    /**
     * Only the value "type_h264" lets recordPlaybackUsage submit a playback event.
     */
    private String videoType;
    private String videoUrl;
    private String sectionId;
    private Section section;
    /**
     * Decides which screen orientation isInVideoOrientation and rotateToVideoOrientation treat as
     * the video's own.
     */
    private boolean isPortrait;
    /**
     * Lets onResume tell the first resume, which always starts playback, from later ones, which
     * finish the screen if playback never started.
     */
    private boolean firstResume = true;
    /**
     * These two flags are set by the controls' rotate requests. Each lets the orientation listener
     * skip one sensor reading that matches the requested orientation before it hands rotation back
     * to the user.
     */
    private boolean landscape;
    private boolean reverseLandscape;
    /**
     * Becomes true only when startPlayback gets through without an exception.
     */
    private boolean playbackStarted;
    FLVideoView videoView;
    private View adView;
    VideoControlsView controls;
    private boolean logUsage;
    private String navFrom;
    private String articleUrl;
    private FLBusyView busyView;
    /**
     * -1 means the outcome is not known yet. Completion sets it to 100 and an error sets it to 0;
     * otherwise recordPlaybackUsage derives it from the position. While it is -1, startPlayback
     * shows the busy spinner.
     */
    private int completionPercent = -1;
    /**
     * Keeps recordPlaybackUsage to one event per prepared playback. onPrepared clears it again.
     */
    private boolean usageRecorded;
    private long playStartTime;
    /**
     * -1 means there is nothing to resume. The value can come from the Intent, from saved state,
     * or from the position saved when the CTA is tapped, and startPlayback seeks to it in
     * preference to the Intent's seek value.
     */
    private int resumePosition;
    private int videoHeight;
    private int videoWidth;
    private boolean prepared = false;
    /**
     * The same array is passed to every progress-tracking call and sent back in the result of
     * finish, so the caller can carry its contents into the next launch. readIntent replaces it
     * from the Intent, or with a fresh five-element array when the extra is absent.
     */
    private boolean[] firedImpressions = new boolean[5];
    private Vast vast = null;
    private Ad ad = null;
    private AdMetricValues metricValues;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Stays 0 until onPrepared; recordPlaybackUsage tests for 0 so it never divides by it.
     */
    private int duration = 0;
    private boolean openedFromBriefing = false;
    /**
     * While set, the controls read the position as the full duration, so the progress bar shows
     * the end after completion or after a seek to the very end.
     */
    private boolean atEnd = false;
    // set when the ad has vendor verification scripts
    private ViewabilitySession viewabilitySession = null;
    // enabled in onCreate, disabled in onDestroy
    private OrientationEventListener orientationEventListener;

    @Override
    public String getPageName() {
        return "video";
    }

    /**
     * Records usage before finishing because finish itself never calls recordPlaybackUsage.
     */
    private void dismissVideo() {
        LOG.debug("VideoActivity dismiss");
        recordPlaybackUsage();
        finish();
    }

    /**
     * Works from the display's pixel size rather than the Configuration, so it reflects the size
     * at the moment of the call. For example, 1080x2340 gives portrait, 2340x1080 gives landscape,
     * and equal sides give ORIENTATION_SQUARE, which counts as neither elsewhere.
     */
    private int getOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int orientation;
        int width = size.x;
        int height = size.y;

        if (width == height) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (width < height) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Runs from onCreate and again from onNewIntent, overwriting the playback fields each time.
     */
    private void readIntent(Intent intent) {
        videoUrl = intent.getStringExtra("video_url");
        videoType = intent.getStringExtra("video_type");
        isPortrait = intent.getBooleanExtra("extra_is_portrait", false);
        resumePosition = intent.getIntExtra("vast_resume_position", -1);
        sectionId = intent.getStringExtra("extra_section_id");
        openedFromBriefing = intent.getBooleanExtra("opened_from_briefing", openedFromBriefing);
        if (sectionId != null) {
            section = FlipboardManager.getInstance().getUser().findSectionById(sectionId);
            // When the user has no section with this id, one is built with only the id and added
            // to the user, so section is never null once an id is given.
            if (section == null) {
                section = new Section(sectionId, null, null, null, null, false);
                flipboardManager.getUser().addSection(section);
            }
        }

        // finish() only requests closing, so the remaining extras are still read after this.
        if (videoUrl == null) {
            LOG.warning("No URL given");
            finish();
        }

        String feedItemId = intent.getStringExtra("feed_item_id");
        // The item is looked up only when both the id and the section exist; otherwise feedItem
        // keeps whatever value it had before.
        if (feedItemId != null && section != null) {
            feedItem = section.findItem(feedItemId);
            feedItem = FeedItemUtils.unwrap(feedItem);
        }
        // vast and ad are refreshed only when an item is found.
        if (feedItem != null) {
            vast = feedItem.getVAST();
            ad = feedItem.getFlintAd();
        }
        metricValues = intent.getParcelableExtra("impressionValues");
        firedImpressions = intent.getBooleanArrayExtra("video_fired_imp");
        // getBooleanArrayExtra returns null when the extra is missing.
        if (firedImpressions == null) {
            firedImpressions = new boolean[5];
        }
        articleUrl = intent.getStringExtra("article_url");
        navFrom = intent.getStringExtra("flipboard_nav_from");
        logUsage = intent.getBooleanExtra("log_usage", false);

    }

    /**
     * Called on every onResume, and again on network reconnect when the position is still 0 or
     * less.
     */
    private void startPlayback(Uri videoUri) {
        if (completionPercent == -1) {
            busyView.setVisibility(View.VISIBLE);
        }
        try {
            videoView.setVideoURI(videoUri);
            int seekTo = -1;
            Intent intent = getIntent();
            if (intent != null) {
                seekTo = intent.getIntExtra("vast_seek_to", -1);
            }
            // A resume position of 0 is honoured, but the Intent seek value must be above 0. For
            // example, resumePosition 0 with vast_seek_to 5000 seeks to 0.
            if (resumePosition >= 0) {
                videoView.seekTo(resumePosition);
            } else if (seekTo > 0) {
                videoView.seekTo(seekTo);
            }

            // A viewability session exists only when the ad carries vendor verification scripts.
            // It is released and cleared in finish, and an earlier one is released when a later
            // startPlayback replaces it.
            if (ad != null && ad.vendor_verification_scripts != null) {
                if (viewabilitySession != null) {
                    viewabilitySession.release();
                }
                View parentView = getContentView();
                viewabilitySession = ViewabilitySession.Companion.create(parentView, this, ad.vendor_verification_scripts);
                if (this.vast != null) {
                    // Only VAST items watch buffering. The session is marked buffered once the
                    // reported percentage reaches 100.
                    videoView.setBufferingUpdateCallback(new FLVideoView.BufferingUpdateCallback() {
                        @Override
                        public void onBufferingUpdate(int percent) {
                            if (percent >= 100 && viewabilitySession != null) {
                                viewabilitySession.setBuffered(true);
                            }
                        }
                    });
                }
                viewabilitySession.start();
            }
            // A new listener is stored on each call, and onCompletion and onPause abandon focus
            // with whichever listener was stored last.
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (am != null) {
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {

                    }
                };
                am.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // When any step above throws, the exception is only logged and playbackStarted keeps
            // its earlier value.
            playbackStarted = true;
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * The ad panel exists only for VAST items. It is shown only in portrait and removed from
     * layout (GONE) in landscape and square.
     */
    private void setAdViewVisible(int orientation) {
        if (adView != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs from onDestroy and from onNewIntent, before the fields switch to the next item. An
     * item-viewed event is logged only when log_usage was set and a feed item was found.
     */
    private void logPlaybackTime() {
        LOG.debug("VideoActivity item view duration (not video play duration) including inactive time: %s seconds", videoView.getTotalWatchedTime());
        LOG.debug("VideoActivity activeTime: %s seconds", (timeSpent / 1000.0));
        LOG.debug("VideoActivity: now-lastActivityTime (sec): %s ", (System.currentTimeMillis() - activeSince) / 1000.0);
        if (logUsage && feedItem != null) {
            UsageLogger.logItemViewed(feedItem, section, false, 1, 1, videoView.getTotalWatchedTime(), null, null, false, -1, false);
        }
    }

    /**
     * Leaves rotation to the user and system setting. The orientation listener below stops
     * adjusting once this value is the one requested.
     */
    @Override
    public void applyOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * readIntent can call this before onCreate has built the video view. prepared is still false
     * then, and videoView is null-checked below.
     */
    @Override
    public void finish() {
        if (prepared && metricValues != null) {
            long time = videoView.getTotalWatchedTime();
            AdTracker.trackPlaybackDuration(metricValues.getPlayback_duration(), time, null, false, null, openedFromBriefing);
        }

        Intent intent = new Intent();
        long timeSpent = this.timeSpent;
        // Adds the current active stretch, when one is running, to the accumulated time before it
        // is posted for the section.
        if (activeSince > 0) {
            timeSpent += System.currentTimeMillis() - activeSince;
        }
        if (section != null) {
            SectionEvents.bus.post(new SectionTimeEvent(section.getSectionId(), timeSpent));
        }
        if (videoView != null) {
            intent.putExtra("vast_seek_to", videoView.getCurrentPosition());
            // The completed flag is true only when completionPercent is exactly 100, which only
            // onCompletion sets.
            intent.putExtra("result_data_playback_completed", completionPercent == 100);
        }
        if (viewabilitySession != null) {
            viewabilitySession.release();
        }
        // Clearing the field makes later callbacks skip the released session.
        viewabilitySession = null;

        intent.putExtra("video_fired_imp", firedImpressions);
        setResult(3, intent);
        super.finish();

        overridePendingTransition(0, R.anim.video_exit);
    }

    /**
     * Network events are bound to the screen's lifecycle. On reconnect, a video with no position
     * yet is loaded again from its URI, while one already under way just resumes.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoUrl != null) {
            FlipboardManager.getInstance().getNetworkManager().events().compose(Lifecycle.bind(this)).subscribe(new Consumer<NetworkEvent>() {
                @Override
                public void accept(NetworkEvent message) {
                    if (message instanceof NetworkConnectedEvent) {
                        if (videoView.getCurrentPosition() <= 0) {
                            startPlayback(Uri.parse(videoUrl));
                        } else {
                            videoView.start();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        LOG.debug("VideoActivity onPause");
        // The collapse metric fires only when the item carries video metric values.
        if (feedItem != null && feedItem.getVideoInfo() != null && feedItem.getVideoInfo().metric_values != null) {
            // fire collapse, since back is pressed
            AdTracker.trackMetric(feedItem.getVideoInfo().metric_values.getCollapse(), ad, true, openedFromBriefing);
        }
        // close is used here and release in finish, and super.onBackPressed goes on to call
        // finish, so both run on a back press.
        if (viewabilitySession != null) {
            viewabilitySession.close();
        }
        // A second call from a later path does nothing because usageRecorded is already set.
        recordPlaybackUsage();
        super.onBackPressed();
    }

    /**
     * Clicks are ignored while the app is busy. A click only shows the controls, while the tap
     * listener in onCreate toggles them.
     */
    @Override
    public void onClick(View v) {
        if (flipboardManager.isAppBusy()) {
            return;
        }

        if (controls != null && active && !isFinishing()) {
            controls.show();
        }
    }

    /**
     * Focus is abandoned first, then progress 100 is reported with the player's own duration and
     * the shared impression array.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null && audioFocusListener != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        VideoAdTracking.trackProgress(feedItem, 100, metricValues, viewabilitySession, mp.getDuration(),
                this, VastUtil.toVideoInfo(this.vast), firedImpressions, true, openedFromBriefing);
        completionPercent = 100;
        atEnd = true;
        // Ads close as soon as they end, while other videos leave the controls up for replay or
        // navigation.
        if (ad != null) {
            dismissVideo();
        } else {
            controls.show();
        }
    }

    /**
     * The layout is recomputed from the last known video size, which is 0x0 until onPrepared or
     * onVideoSizeChanged has run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootDecorView = getContentView();
        if (rootDecorView != null) {
            rootDecorView.requestLayout();
            rootDecorView.invalidate();
        }
        if (videoView != null) {
            int orientation = getOrientation();
            videoView.updateLayout(videoWidth, videoHeight, orientation);
            setAdViewVisible(orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("VideoActivity onCreate");
        // Android requires window features to be requested before any content is added, so this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        startupEnabled = false;

        Intent intent = getIntent();
        // Without an Intent none of the views are built.
        if (intent == null) {
            return;
        }
        readIntent(intent);
        // A screen recreated from saved state goes on from the position onSaveInstanceState kept.
        if (savedInstanceState != null) {
            resumePosition = savedInstanceState.getInt("vast_resume_position", resumePosition);
        }
        if (logUsage && feedItem != null) {
            UsageLogger.logItemOpened(feedItem, section, navFrom, null, null, -1, false);
        }

        // Do the layout
        setContentView(R.layout.video_activity);
        RelativeLayout parent = findViewById(R.id.video_container);
        parent.setBackgroundColor(ContextCompat.getColor(this, R.color.video_background));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The progress listener forwards each index from the view to ad tracking, together with
        // the shared impression array and the current duration.
        videoView = new FLVideoView(this, new FLVideoView.TapListener() {
            @Override
            public void onTap() {
                if (active && !isFinishing()) {
                    if (controls.isShowing()) {
                        controls.hide();
                    } else {
                        controls.show();
                    }
                }
            }
        }, new FLVideoView.ProgressListener() {
            @Override
            public void onProgress(int index) {
                VideoAdTracking.trackProgress(feedItem, index, metricValues, viewabilitySession, videoView.getDuration(), VideoActivity.this, VastUtil.toVideoInfo(vast), firedImpressions, true, openedFromBriefing);
            }
        });
        parent.addView(videoView, lp);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);

        // A generated id is needed because the controls and the ad panel position themselves
        // relative to the video view through RelativeLayout rules.
        videoView.setId(View.generateViewId());

        // The callback gives the controls playback, seeking and rotation, and lets them step
        // through the section's neighbouring "video" items.
        controls = new VideoControlsView(this, new VideoControlsView.Callback() {
            @Override
            public void next() {
                if (section != null && feedItem != null) {
                    FeedItem nextItem = section.getNextItem(feedItem, "video");
                    if (nextItem != null) {
                        UsageTracker.openItem(VideoActivity.this, sectionId, null, nextItem.getIdString(), nextItem, navFrom, true, true);
                    }
                }
            }

            @Override
            public void previous() {
                if (section != null && feedItem != null) {
                    FeedItem previousItem = section.getPreviousItem(feedItem, "video");
                    if (previousItem != null) {
                        UsageTracker.openItem(VideoActivity.this, sectionId, null, previousItem.getIdString(), previousItem, navFrom, true, true);
                    }
                }
            }

            @Override
            public boolean hasNext() {
                if (section != null && feedItem != null) {
                    FeedItem item = section.getNextItem(feedItem, "video");
                    if (item != null && item.getVideoUrl() != null) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean hasPrevious() {
                if (section != null && feedItem != null) {
                    FeedItem item = section.getPreviousItem(feedItem, "video");
                    if (item != null && item.getVideoUrl() != null) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void seekTo(int millis) {
                // atEnd becomes true only for a seek to exactly the duration. For example, seeking
                // to 59999 in a 60000 ms clip clears it.
                atEnd = millis == videoView.getDuration();
                videoView.seekTo(millis);
            }

            @Override
            public boolean isInVideoOrientation() {
                int orientation = getOrientation();
                if (isPortrait) {
                    return orientation == Configuration.ORIENTATION_PORTRAIT;
                } else {
                    return orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
            }

            @Override
            public void rotateToVideoOrientation() {
                if (isPortrait) {
                    reverseLandscape = true;
                    landscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    reverseLandscape = false;
                    landscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            @Override
            public void rotateToPortrait() {
                reverseLandscape = true;
                landscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            @Override
            public FeedItem getNextItem() {
                return section != null && feedItem != null ? section.getNextItem(feedItem, "video") : null;
            }

            @Override
            public boolean isVideoNavigationEnabled() {
                return feedItem != null && feedItem.isVideo() && section != null && SectionUtil.supportsVideoNavigation(section);
            }

            @Override
            public int getBufferPercentage() {
                return videoView.getBufferPercentage();
            }

            @Override
            public int getDuration() {
                return videoView.getDuration();
            }

            @Override
            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            @Override
            public int getCurrentPosition() {
                return atEnd ? videoView.getDuration() : videoView.getCurrentPosition();
            }

            @Override
            public void start() {
                atEnd = false;
                videoView.start();
                if (viewabilitySession != null) {
                    viewabilitySession.resume();
                }
                if (metricValues != null) {
                    AdTracker.trackMetric(metricValues.getResume(), ad, true, openedFromBriefing);
                }

            }

            @Override
            public void pause() {
                videoView.pause();
                if (viewabilitySession != null) {
                    viewabilitySession.pause();
                }
                VideoAdTracking.trackPause(metricValues, ad, VastUtil.toVideoInfo(vast), openedFromBriefing);
            }

            @Override
            public void onAdInteraction() {
                VideoAdTracking.trackInteraction(metricValues, ad, openedFromBriefing);
            }
        });
        // The controls are aligned to all four edges of the video view, so they overlay it
        // exactly.
        controls.setup();
        RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
        controlLayoutParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
        controlLayoutParams.addRule(RelativeLayout.ALIGN_START, videoView.getId());
        controlLayoutParams.addRule(RelativeLayout.ALIGN_END, videoView.getId());
        parent.addView(controls, controlLayoutParams);

        // The ad panel starts invisible, and setAdViewVisible decides its visibility once the
        // video size is known.
        if (feedItem != null && feedItem.isVast()) {
            adView = getLayoutInflater().inflate(R.layout.video_ad_info, null);
            adView.setVisibility(View.INVISIBLE);
            TextView cta = adView.findViewById(R.id.video_ad_cta);
            TextView adExplanation = adView.findViewById(R.id.video_ad_reason);
            TextView caption = adView.findViewById(R.id.video_ad_caption);
            RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Starts empty so that a missing reason hides the explanation view.
            String explanation = "";
            if (feedItem.getReason() != null) {
                explanation = feedItem.getReason().getText();
            }
            if (TextUtils.isEmpty(explanation)) {
                adExplanation.setVisibility(View.INVISIBLE);
            } else {
                adExplanation.setText(explanation);
            }
            ViewUtil.setText(caption, feedItem.getCaption());
            String ctaText = feedItem.getCta_text();
            if (TextUtils.isEmpty(ctaText)) {
                cta.setVisibility(View.INVISIBLE);
            } else {
                cta.setText(ctaText);
                cta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ad != null) {
                            // Saving the position lets startPlayback seek back to it on the next
                            // onResume, after the click URL has opened.
                            resumePosition = videoView.getCurrentPosition();

                            AdTracker.trackClick(feedItem.getClickValue(), VastUtil.getClickTrackingUrls(vast), ad, openedFromBriefing);
                            AdTracker.openClickUrl(VideoActivity.this, section, ad, VastUtil.getClickThroughUrl(vast));
                        }
                    }
                });
            }
            adLayout.addRule(RelativeLayout.BELOW, videoView.getId());
            parent.addView(adView, adLayout);
        }

        // A white, centred spinner that startPlayback shows and that is hidden once the video
        // dimensions are known.
        busyView = new FLBusyView(this);
        int busySize = this.getResources().getDimensionPixelSize(R.dimen.video_busy_size);
        RelativeLayout.LayoutParams busyViewLayoutParams = new RelativeLayout.LayoutParams(busySize, busySize);
        busyViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        busyView.getIndeterminateDrawable().setColorFilter(ColorUtil.createColorFilter(Color.WHITE));
        parent.addView(busyView, busyViewLayoutParams);

        // Trace for a landscape request: landscape=true, so the first reading near 90 or 270
        // clears the flag, and the next such reading sets SCREEN_ORIENTATION_USER. Readings near 0
        // or 180 do nothing meanwhile, because landscape is still set.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {

                // Only follow the sensor when the system auto-rotate setting is on
                boolean autoRotate = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION,
                        0) == 1;
                // Once the request is back to user orientation, the listener makes no more changes
                // until the controls request a rotation again.
                if (!autoRotate || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER) {
                    return;
                }
                // Each window spans 5 degrees either side of 0, 180, 90 or 270. Angles between the
                // windows leave every flag and the request unchanged.
                if (Math.abs(angle) < 5 || Math.abs(angle - 180) < 5) {
                    if (reverseLandscape) {
                        reverseLandscape = false;
                    } else if (!landscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                } else if (Math.abs(angle - 90) < 5 || Math.abs(angle - 270) < 5) {
                    if (landscape) {
                        landscape = false;
                    } else if (!reverseLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }

            }
        };

        orientationEventListener.enable();
    }

    /**
     * Hides the controls, logs the viewed time and turns the orientation listener off, which was
     * enabled in onCreate.
     */
    @Override
    public void onDestroy() {
        if (controls != null) {
            if (controls.isShowing()) {
                controls.hide();
            }
        }
        logPlaybackTime();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LOG.warning("Error playing video ad: %d, %d", what, extra);
        // Setting 0 makes the usage event report 0 rather than a percentage derived from the
        // position.
        completionPercent = 0;
        dismissVideo();
        // Handled, so the player does not go on to call onCompletion as well.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LOG.debug("VideoActivity onNewIntent");

        receivedNewIntent = true;
        // Usage and viewed time are recorded for the previous item while its fields are still in
        // place, and only then does readIntent overwrite them. Playback of the new item starts in
        // the onResume that follows.
        recordPlaybackUsage();
        logPlaybackTime();
        // The next item starts with an unknown outcome, so its usage is computed afresh and the
        // spinner shows again.
        completionPercent = -1;

        readIntent(intent);

        if (logUsage && feedItem != null) {
            UsageLogger.logItemOpened(feedItem, section, navFrom, null, null, -1, false);
        }

    }

    @Override
    protected void onPause() {
        LOG.debug("VideoActivity onPause");
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null && audioFocusListener != null) {
            am.abandonAudioFocus(audioFocusListener);
        }

        if (controls != null) {
            controls.hide();
        }
        // The pause is posted to run after onPause returns. Usage is recorded only when the video
        // is still playing at that point.
        flipboardManager.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        recordPlaybackUsage();
                    }
                }
            }
        });
        super.onPause();
    }

    /**
     * Each prepare starts a new usage window by clearing usageRecorded and resetting
     * playStartTime.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        duration = mp.getDuration();

        mp.setOnVideoSizeChangedListener(this);
        mp.setScreenOnWhilePlaying(true);
        if (videoView != null) {
            int orientation = getOrientation();
            videoView.updateLayout(videoWidth, videoHeight, orientation);
            setAdViewVisible(orientation);
            controls.setEnabled(true);
            usageRecorded = false;
            playStartTime = System.currentTimeMillis();
            atEnd = false;
            videoView.start();
            // When the size is not known yet, the spinner stays up until onVideoSizeChanged
            // reports positive dimensions.
            if (videoHeight > 0 && videoWidth > 0) {
                busyView.setVisibility(View.GONE);
            }
            prepared = true;
        }
    }

    @Override
    protected void onResume() {
        LOG.debug("VideoActivity onResume");
        super.onResume();

        // On a later resume where playback never started, finish immediately.
        if (!firstResume) {
            if (!playbackStarted) {
                finish();
                return;
            }
        }
        firstResume = false;

        // The URI is set again on every resume, so playback goes on from resumePosition when one
        // is stored.
        startPlayback(Uri.parse(videoUrl));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only once the player knows a positive duration. The video is paused so
        // the stored position still matches where it stopped.
        if (videoView != null && videoView.getDuration() > 0) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
            outState.putInt("vast_resume_position", resumePosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        LOG.debug("VideoActivity onStart");
        super.onStart();
    }

    /**
     * The new size is stored so later configuration changes lay the video out with it.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        if (height > 0 && width > 0) {
            busyView.setVisibility(View.GONE);
        }
        int orientation = getOrientation();
        videoView.updateLayout(width, height, orientation);
        setAdViewVisible(orientation);
    }

    /**
     * Example: duration 200000 ms and position 50000 give 50000*100/200000 = 25. The
     * multiplication is done in int arithmetic. Once derived, the percentage stays until
     * onNewIntent resets it.
     */
    void recordPlaybackUsage() {
        if ("type_h264".equals(videoType) && !usageRecorded) {
            usageRecorded = true;
            // The time is measured from the last onPrepared, so it includes any paused stretches
            // since then.
            long playbackTime = System.currentTimeMillis() - playStartTime;
            if (completionPercent == -1) {
                completionPercent = duration == 0 ? 0 : videoView.getCurrentPosition() * 100 / duration;
            }
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.playback, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.section_id, sectionId)
                    .set(UsageEvent.CommonEventData.url, articleUrl)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.success, completionPercent)
                    .set(UsageEvent.CommonEventData.time_spent, playbackTime);
            if (feedItem != null) {
                event.set(UsageEvent.CommonEventData.server_properties, feedItem.findAdditionalUsage());
                event.set(UsageEvent.CommonEventData.item_partner_id, feedItem.getArticlePartnerID());
            }
            event.submit();
        }
    }
}
