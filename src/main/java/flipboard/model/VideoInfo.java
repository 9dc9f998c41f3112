/*
 * Pairs the ad server's metric values for a video ad with its per-event tracking URL lists.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * What a video ad reports as it plays: the ad server's metrics and the VAST tracking URLs by event.
 */
public class VideoInfo {
    public AdMetricValues metric_values;
    public Map<String, List<String>> tracking_events;
}
