/*
 * Upper-cases only the first character and leaves the rest as given; an empty title comes back
 * unchanged.
 */
package flipboard.toolbox;

/**
 * Text helpers.
 */
public class TextUtil {
    /** A menu title in sentence case: "share link" becomes "Share link". */
    public static CharSequence formatMenuTitle(String title) {
        if (title.isEmpty()) {
            return title;
        }
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }
}
