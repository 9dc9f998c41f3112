/*
 * Routes http and https links to the in-app web page. Every other scheme, or a link without one,
 * is reported as not handled so the caller can deal with it.
 */
package flipboard.service;

import android.content.Context;
import android.net.Uri;

import flipboard.util.IntentHelper;

/**
 * Opens links inside the app.
 */
public class FlipboardUrlHandler {
    /** Opens a web link in the app's web page; false for a link the app does not open. */
    public static boolean handle(Context context, Uri uri, String navFrom, Section section) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        IntentHelper.openLink(context, section, uri.toString(), navFrom);
        return true;
    }
}
