/*
 * Holds a VAST ad's click-through URL, its click tracking URLs and its tracking URLs per playback
 * event.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * A VAST video ad of an item: where a click goes, whom it tells, and whom each playback event tells.
 */
public class Vast {
    public String click_through_url;
    public List<String> click_tracking_urls;
    /** Tracking URLs by VAST event: start, firstQuartile, midpoint, thirdQuartile, complete, pause. */
    public Map<String, List<String>> tracking_events;
}
