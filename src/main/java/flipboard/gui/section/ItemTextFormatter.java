/*
 * Builds short texts for item cards. findLeadItem scans the front of a list for a lead story, and
 * format joins the wanted attribution pieces into one colored span. Both are static and keep no
 * state; format reads the item's author, its date and the section's title at each call.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Texts about items: the attribution line and the lead of a group.
 */
public class ItemTextFormatter {
    /**
     * The lead story among the first limit items: the first post with a title and an image; null
     * when there is none.
     */
    public static FeedItem findLeadItem(List<FeedItem> items, int limit) {
        // Stops at whichever is smaller, the list size or limit, so a limit of 0 or less returns
        // null. For example, limit 3 with 10 items checks only indices 0 to 2.
        for (int i = 0; i < items.size() && i < limit; i++) {
            FeedItem item = items.get(i);
            // getAvailableImage also looks in child items, so a post without a usable image of its
            // own still qualifies through its children; a null or empty title rules the item out.
            if (item.isPost() && !TextUtils.isEmpty(item.getTitle()) && item.getAvailableImage() != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * "Source · 2 hours ago" in the color: the source is the item's author, else the section's
     * title; the time is abbreviated when asked. Null when there is nothing to say.
     */
    public static CharSequence format(Context context, Section section, FeedItem item, int color,
                                      boolean includeSource, boolean includeTime, boolean abbreviateTime) {
        List<CharSequence> parts = new ArrayList<>();
        // The author wins whenever it is non-null, even when empty. An author of "" gives a source
        // of "", which the next check drops, and the section title is then not used either.
        String source = item.authorDisplayName != null ? item.authorDisplayName : section != null ? section.getTitle() : null;
        if (includeSource && !TextUtils.isEmpty(source)) {
            parts.add(source);
        }
        // dateCreated is in seconds; 0 or less is treated as unknown and the time is left out.
        if (includeTime && item.getDateCreated() > 0) {
            // Seconds become ms to match currentTimeMillis, and a minute is the smallest unit
            // shown.
            parts.add(DateUtils.getRelativeTimeSpanString(item.getDateCreated() * 1000, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, abbreviateTime ? DateUtils.FORMAT_ABBREV_RELATIVE : 0));
        }
        // Null rather than an empty string, so callers can hide the line entirely.
        if (parts.isEmpty()) {
            return null;
        }
        SpannableString text = new SpannableString(TextUtils.join(" · ", parts));
        // The color covers the whole joined text, for example both parts of "Jane · 2 hours ago".
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
