/*
 * Starts the two video players. openVideo and openItem build a VideoActivity intent through
 * videoIntent and start it from an activity. playVideo goes to the TV player through its Starter
 * and logs the open itself when asked. The VideoActivity path only passes logUsage along as an
 * extra.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.usage.UsageLogger;
import flipboard.activities.TvVideoActivity;
import flipboard.activities.VideoActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * Opens videos in the players, with what the players log usage for.
 */
public class UsageTracker {
    public static final String VIDEO_TYPE_H264 = "type_h264";

    /**
     * Opens a video item of the section in the video player. With singleTop a player on top takes it in
     * onNewIntent; with logUsage the player logs the item's opened and viewed events.
     */
    public static void openItem(Activity activity, String sectionId, String articleUrl, String itemId, FeedItem item,
                                String navFrom, boolean singleTop, boolean logUsage) {
        Intent intent = videoIntent(activity, sectionId, itemId, item, navFrom, logUsage);
        // An explicit article URL wins; otherwise the item's source URL is used. The item must
        // therefore be non-null here, as videoIntent also needs.
        intent.putExtra("article_url", articleUrl != null ? articleUrl : item.getSourceURL());
        if (singleTop) {
            // FLAG_ACTIVITY_SINGLE_TOP only has an effect when the player is already at the top of
            // the task; then no second instance is created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    /** Opens a video item in the video player. */
    public static void openVideo(Activity activity, String sectionId, String articleUrl, String itemId, FeedItem item,
                                 String navFrom, boolean logUsage) {
        // Uses the item's own id string when the caller passes none, and never asks for singleTop.
        openItem(activity, sectionId, articleUrl, itemId != null ? itemId : item.getIdString(), item, navFrom, false,
                logUsage);
    }

    /**
     * Plays a video item in the TV player, walking the more-videos section (else the origin). In a
     * section context a player on top takes it in onNewIntent. With logUsage the item's opened event
     * is logged.
     */
    public static void playVideo(Context context, String originSectionId, String moreVideosSectionId, String itemId,
                                 FeedItem item, String navFrom, boolean isSectionContext, boolean logUsage,
                                 String startMethod) {
        if (logUsage) {
            // The origin section is looked up among the user's sections; the trailing arguments
            // are fixed values.
            UsageLogger.logItemOpened(item, FlipboardManager.getInstance().getUser().findSectionById(originSectionId),
                    navFrom, null, null, -1, false);
        }
        TvVideoActivity.Starter.start(context, item.getVideoUrl(), navFrom, originSectionId, moreVideosSectionId,
                itemId, isSectionContext, startMethod);
    }

    private static Intent videoIntent(Context context, String sectionId, String itemId, FeedItem item,
                                      String navFrom, boolean logUsage) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video_url", item.getVideoUrl());
        // Every intent carries the H.264 type, whatever the item.
        intent.putExtra("video_type", VIDEO_TYPE_H264);
        intent.putExtra("extra_section_id", sectionId);
        intent.putExtra("feed_item_id", itemId);
        intent.putExtra("flipboard_nav_from", navFrom);
        intent.putExtra("log_usage", logUsage);
        return intent;
    }
}
