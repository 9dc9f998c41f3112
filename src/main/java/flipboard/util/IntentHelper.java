/*
 * Builds intents for DetailActivity, which serves both full-screen images and in-app web pages. It
 * tells the two apart by the string-keyed extras set here.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import flipboard.activities.DetailActivity;
import flipboard.service.Section;

/**
 * Intents that open detail pages.
 */
public class IntentHelper {
    /**
     * Opens an image item full screen; with fetchSection, the page loads the section until the item
     * turns up.
     */
    public static Intent createImageIntent(Context context, String itemId, String sectionId, boolean fetchSection, String navFrom) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("sid", sectionId);
        intent.putExtra("extra_current_item", itemId);
        intent.putExtra("section_fetch_new", fetchSection);
        intent.putExtra("flipboard_nav_from", navFrom);
        return intent;
    }

    /** Opens the URL in the app's web page. */
    public static void openLink(Context context, Section section, String url, String navFrom) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("detail_open_url", url);
        intent.putExtra("flipboard_nav_from", navFrom);
        // Without a section, the page gets no "sid" extra at all.
        if (section != null) {
            intent.putExtra("sid", section.getSectionId());
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK. An Activity caller keeps the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
