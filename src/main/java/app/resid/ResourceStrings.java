/*
 * Mirrors the string ids for story card labels, the publisher and sponsor text and the video error
 * message as static fields, read from the R class when the class first loads.
 */
package app.resid;

/**
 * String ids, set in the static block from the generated R class.
 */
public final class ResourceStrings {
    public static final int sponsored_storyboard_type;
    public static final int storyboard_type;
    public static final int storyboard_item_count_format;
    public static final int storyboard_publisher_name;
    public static final int presented_by;
    public static final int youtube_error_format;

    static {
        // Each blank final field must be assigned exactly once in this block, so adding an id
        // means adding both a field and a line here.
        sponsored_storyboard_type = flipboard.app.R.string.sponsored_storyboard_type;
        storyboard_type = flipboard.app.R.string.storyboard_type;
        storyboard_item_count_format = flipboard.app.R.string.storyboard_item_count_format;
        storyboard_publisher_name = flipboard.app.R.string.storyboard_publisher_name;
        presented_by = flipboard.app.R.string.presented_by;
        youtube_error_format = flipboard.app.R.string.youtube_error_format;
    }
}
