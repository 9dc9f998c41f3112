// Stand-in for the IMA SDK's AdEvent: no registry serves the SDK. Only the type and its listener.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

/** An event of an ad's life, such as its load, start or end. */
public interface AdEvent {
    AdEventType getType();

    /** Extra data of the event (may be null). */
    Map<String, String> getAdData();

    /**
     * Fewer types than the IMA SDK, which also has quartile and tap events.
     */
    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        PAUSED,
        RESUMED,
        CLICKED,
        SKIPPED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
