/*
 * mark() opens a system trace section and closes it at once, leaving a zero-length marker at that
 * moment. The icon getters ignore the service and return the same drawables for every service.
 * Only the like icon changes, with the liked flag.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.model.ConfigService;

/**
 * Trace markers, and the icons of the social actions of a service.
 */
public class Trace {
    /** Puts a named marker in the system trace. */
    public static void mark(String name) {
        android.os.Trace.beginSection(name);
        android.os.Trace.endSection();
    }

    public static int getShareIcon(ConfigService service) {
        return R.drawable.ic_share;
    }

    public static int getCommentIcon(ConfigService service) {
        return R.drawable.ic_comment;
    }

    public static int getLikeIconRes(ConfigService service, boolean liked) {
        return liked ? R.drawable.ic_liked : R.drawable.ic_like;
    }
}
