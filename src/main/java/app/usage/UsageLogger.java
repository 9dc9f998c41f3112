/*
 * Builds usage events for feed items and submits each at once. Most methods start from itemEvent
 * and add the fields of their own action: enter when an item opens, exit with flip, page and time
 * figures when it is left, display when it is shown, and playback events for video. The widget
 * path builds its event directly because it may hold only ids. No state is kept between calls
 * except the caller-owned marks array for video progress.
 */
package app.usage;

import android.content.Intent;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.usage.UsageEvents;

/**
 * The usage log of items: opened, viewed (with the time spent), displayed, and video playback.
 */
public class UsageLogger {
    /**
     * Fills category, action, section, item, the item's service, nav_from and the source URL; the
     * item must not be null, since its service and URL are read here.
     */
    private static UsageEvent itemEvent(EventAction action, FeedItem item, Section section, String navFrom) {
        return UsageEvents.create(UsageEvent.EventCategory.item, action, section, item, item.getService())
                .set(CommonEventData.nav_from, navFrom)
                .set(CommonEventData.url, item.getSourceURL());
    }

    public static void logItemOpened(FeedItem item, Section section, String navFrom, Object serverProperties,
                                     Object deviceType, int carouselPosition, boolean promoted) {
        itemEvent(EventAction.enter, item, section, navFrom)
                .set(CommonEventData.server_properties, serverProperties)
                .set(CommonEventData.device_type, deviceType)
                .set(CommonEventData.position, carouselPosition)
                .set(CommonEventData.promoted, promoted)
                .submit();
    }

    public static void logItemViewed(FeedItem item, Section section, boolean lastPageReached, int flipCount,
                                     int pageCount, long timeSpentMs, String navFrom, Object serverProperties) {
        // The shorter form passes position -1, not promoted, and false for the action-controller
        // flag.
        logItemViewed(item, section, lastPageReached, flipCount, pageCount, timeSpentMs, navFrom, serverProperties,
                false, -1, false);
    }

    public static void logItemViewed(FeedItem item, Section section, boolean lastPageReached, int flipCount,
                                     int pageCount, long timeSpentMs, String navFrom, Object serverProperties,
                                     boolean actionControllerActive, int carouselPosition, boolean promoted) {
        // time_spent is the milliseconds given. Position and promoted are set even when the
        // defaults -1 and false come from the shorter overload.
        itemEvent(EventAction.exit, item, section, navFrom)
                .set(CommonEventData.last_page_reached, lastPageReached)
                .set(CommonEventData.flip_count, flipCount)
                .set(CommonEventData.page_count, pageCount)
                .set(CommonEventData.time_spent, timeSpentMs)
                .set(CommonEventData.server_properties, serverProperties)
                .set(CommonEventData.position, carouselPosition)
                .set(CommonEventData.promoted, promoted)
                .submit();
    }

    public static void logItemDisplayed(FeedItem item, Section section, String navFrom, Object serverProperties,
                                        Object deviceType) {
        // Sent as display, with no position or time fields.
        itemEvent(EventAction.display, item, section, navFrom)
                .set(CommonEventData.server_properties, serverProperties)
                .set(CommonEventData.device_type, deviceType)
                .submit();
    }

    /** An item opened from the home-screen widget; the item may not be loaded yet. */
    public static void logOpenedFromWidget(Intent intent, String sectionId, String itemId, FeedItem item) {
        // Built without itemEvent because the item may be null here. Section and item go in as
        // ids, url is null while the item is not loaded, and nav_from is always widget.
        UsageEvent.create(EventAction.enter, UsageEvent.EventCategory.item)
                .set(CommonEventData.section_id, sectionId)
                .set(CommonEventData.item_id, itemId)
                .set(CommonEventData.url, item != null ? item.getSourceURL() : null)
                .set(CommonEventData.nav_from, "widget")
                .submit();
    }

    /** Video playback: progress marks and total play time. */
    public static class VideoUsage {
        /** The 5 marks are 0, 25, 50, 75 and 100 percent; each reached mark is logged once and set in marks. */
        public static void logProgress(FeedItem item, Section section, int percent, boolean[] marks, String navFrom) {
            // Every mark is checked, so a jump sends all passed marks in order. With all marks
            // false and percent 60, marks 0, 1 and 2 fire with progress 0, 25 and 50; a later call
            // at 60 sends nothing.
            for (int i = 0; i < marks.length; i++) {
                if (!marks[i] && percent >= i * 25) {
                    // The mark is set in the caller's array before submitting, which keeps each
                    // mark to one event across calls that share the array.
                    marks[i] = true;
                    itemEvent(EventAction.playback_progress, item, section, navFrom)
                            .set(CommonEventData.progress, i * 25)
                            .submit();
                }
            }
        }

        public static void logPlayTime(FeedItem item, Section section, long totalPlayTimeMs, boolean anyProgressSent,
                                       int closedCaptionsTotalMs, String startMethod, boolean isPlaybackStarted,
                                       Object playerState, String navFrom) {
            // success carries whether any progress event went out, and type is started or
            // not_started. player_state is sent as its toString text, or null.
            itemEvent(EventAction.playback, item, section, navFrom)
                    .set(CommonEventData.time_spent, totalPlayTimeMs)
                    .set(CommonEventData.success, anyProgressSent)
                    .set(CommonEventData.closed_captions_time, closedCaptionsTotalMs)
                    .set(CommonEventData.method, startMethod)
                    .set(CommonEventData.type, isPlaybackStarted ? "started" : "not_started")
                    .set(CommonEventData.player_state, playerState != null ? playerState.toString() : null)
                    .submit();
        }
    }
}
