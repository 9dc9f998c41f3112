/*
 * Reports a video ad's playback to two places: the ad's own metric URLs in AdMetricValues, through
 * AdTracker.trackMetric, and the per-event URL lists in the video's tracking_events map, through
 * trackEvent. trackProgress is called again and again as playback moves on. The caller owns the
 * fired array, which remembers which of the five marks have already been sent, so each mark goes
 * out once per array. Pause follows the same two routes but is never deduplicated. Interaction
 * reaches only the metric URL and has no tracking event.
 */
package flipboard.gui.board;

import android.app.Activity;

import java.util.List;

import core.ads.ViewabilitySession;
import flipboard.model.Ad;
import flipboard.model.AdMetricValues;
import flipboard.model.FeedItem;
import flipboard.model.VideoInfo;
import flipboard.service.AdTracker;

/**
 * Tracking of a video ad as it plays: progress marks, pause and interaction, to the ad server's
 * metric URLs and to the VAST tracking URLs.
 */
public class VideoAdTracking {
    /** VAST events of the progress marks 0, 25, 50, 75 and 100 percent. */
    private static final String[] PROGRESS_EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    /**
     * Tracks the progress mark of step percent (0, 25, 50, 75 or 100) unless fired says it was tracked
     * already, then sets it there. With notifySession the viewability session hears of it too.
     */
    public static void trackProgress(FeedItem item, int step, AdMetricValues metricValues, ViewabilitySession session,
                                     int durationMs, Activity activity, VideoInfo videoInfo, boolean[] fired,
                                     boolean notifySession, boolean openedFromBriefing) {
        // Integer division turns 0, 25, 50, 75 and 100 into marks 0 to 4. For example, step 50
        // gives 2, which is "midpoint". Step 30 would give 1, so only the quotient matters.
        int mark = step / 25;
        // A mark outside the array returns without tracking anything, and so does a mark that was
        // already fired. For example, step 125 with a five-element array gives mark 5.
        if (mark < 0 || mark >= fired.length || fired[mark]) {
            return;
        }
        // The mark is set before any call is made. If a call below fails, the mark still counts,
        // and later calls return early.
        fired[mark] = true;
        Ad ad = item != null ? item.getFlintAd() : null;
        AdTracker.log.debug("video ad progress %d%% of %d ms", step, durationMs);
        if (metricValues != null) {
            // getProgress(mark) picks the metric for the same index as the event named in
            // PROGRESS_EVENTS.
            AdTracker.trackMetric(metricValues.getProgress(mark), ad, true, openedFromBriefing);
        }
        trackEvent(PROGRESS_EVENTS[mark], videoInfo, ad);
        // The session is given the percentage step, not the mark index.
        if (notifySession && session != null) {
            session.onProgress(step);
        }
    }

    public static void trackPause(AdMetricValues metricValues, Ad ad, VideoInfo videoInfo, boolean openedFromBriefing) {
        if (metricValues != null) {
            AdTracker.trackMetric(metricValues.pause, ad, true, openedFromBriefing);
        }
        trackEvent("pause", videoInfo, ad);
    }

    public static void trackInteraction(AdMetricValues metricValues, Ad ad, boolean openedFromBriefing) {
        if (metricValues != null) {
            AdTracker.trackMetric(metricValues.interaction, ad, true, openedFromBriefing);
        }
    }

    private static void trackEvent(String event, VideoInfo videoInfo, Ad ad) {
        // Nothing is sent when videoInfo is null, when the map is missing, or when the map has no
        // entry for the event.
        List<String> urls = videoInfo != null && videoInfo.tracking_events != null ? videoInfo.tracking_events.get(event) : null;
        if (urls != null) {
            AdTracker.track(event, AdTracker.AdTrackingType.METRIC, urls, true, ad, null);
        }
    }
}
