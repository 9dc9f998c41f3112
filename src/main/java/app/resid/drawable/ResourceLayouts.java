/*
 * Mirrors four layout ids, two list rows and two full screens, as static fields copied from the R
 * class when the class first loads.
 */
package app.resid.drawable;

/**
 * Layout ids, set in the static block from the generated R class.
 */
public final class ResourceLayouts {
    public static final int storyboard_item;
    public static final int item_video;
    public static final int activity_web_view;
    public static final int activity_youtube_player;

    static {
        storyboard_item = flipboard.app.R.layout.storyboard_item;
        item_video = flipboard.app.R.layout.item_video;
        activity_web_view = flipboard.app.R.layout.activity_web_view;
        activity_youtube_player = flipboard.app.R.layout.activity_youtube_player;
    }
}
