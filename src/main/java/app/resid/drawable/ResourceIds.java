/*
 * Mirrors the view ids of the story card, the video item and two full screens as static int
 * fields. Each is a blank final filled from the R class in the static block. It is therefore read
 * at run time rather than inlined into callers as a constant, and it cannot serve as a switch case
 * label. Reading any field first runs that block, so callers never see an unset id.
 */
package app.resid.drawable;

/**
 * View ids of the item cards, the web view page and the YouTube player page, set in the static block from the generated R class.
 */
public final class ResourceIds {
    /**
     * Story card ids: the image, title and description shown on every card.
     */
    public static final int storyboard_item_image;
    public static final int storyboard_item_title;
    public static final int storyboard_item_description;
    /**
     * Sponsored ids: the card's sponsor header, and the gateway header's brand name, image,
     * presented-by label and the view that opens the sponsor.
     */
    public static final int sponsored_storyboard_header;
    public static final int sponsored_gateway_header_brand_name;
    public static final int sponsored_gateway_header_image;
    public static final int sponsored_gateway_header_presented_by;
    public static final int sponsored_gateway_open_sponsor_view;
    /**
     * Card detail ids: the header detail area with its item count and type label, then the
     * publisher area with avatar, name and article count, then the content background and the
     * action bar.
     */
    public static final int storyboard_item_header_detail_container;
    public static final int item_storyboard_item_count;
    public static final int franchise_carousel_item_type;
    public static final int storyboard_item_publisher_detail_container;
    public static final int storyboard_item_publisher_avatar;
    public static final int storyboard_item_publisher_name;
    public static final int storyboard_item_articles_count;
    public static final int storyboard_item_content_background;
    public static final int storyboard_item_action_bar;
    /**
     * Ids inside one video item: media, title, publisher attribution, playback duration and
     * overflow menu.
     */
    public static final int item_video_media;
    public static final int item_video_title;
    public static final int item_video_publisher_attribution;
    public static final int item_video_playback_duration;
    public static final int item_video_overflow_menu;
    /**
     * From here to player_container the ids belong to the two full screens rather than to list
     * rows.
     */
    public static final int url_field;
    public static final int toolbar;
    public static final int web_view;
    public static final int progress_bar;
    public static final int post_button;
    public static final int bottom_bar;
    public static final int message_field;
    public static final int avatar_image;
    public static final int triangle;
    public static final int player_container;

    static {
        // Each blank final must be assigned exactly once in this block; a field without its line
        // here stops the build.
        storyboard_item_image = flipboard.app.R.id.storyboard_item_image;
        storyboard_item_title = flipboard.app.R.id.storyboard_item_title;
        storyboard_item_description = flipboard.app.R.id.storyboard_item_description;
        sponsored_storyboard_header = flipboard.app.R.id.sponsored_storyboard_header;
        sponsored_gateway_header_brand_name = flipboard.app.R.id.sponsored_gateway_header_brand_name;
        sponsored_gateway_header_image = flipboard.app.R.id.sponsored_gateway_header_image;
        sponsored_gateway_header_presented_by = flipboard.app.R.id.sponsored_gateway_header_presented_by;
        sponsored_gateway_open_sponsor_view = flipboard.app.R.id.sponsored_gateway_open_sponsor_view;
        storyboard_item_header_detail_container = flipboard.app.R.id.storyboard_item_header_detail_container;
        item_storyboard_item_count = flipboard.app.R.id.item_storyboard_item_count;
        franchise_carousel_item_type = flipboard.app.R.id.franchise_carousel_item_type;
        storyboard_item_publisher_detail_container = flipboard.app.R.id.storyboard_item_publisher_detail_container;
        storyboard_item_publisher_avatar = flipboard.app.R.id.storyboard_item_publisher_avatar;
        storyboard_item_publisher_name = flipboard.app.R.id.storyboard_item_publisher_name;
        storyboard_item_articles_count = flipboard.app.R.id.storyboard_item_articles_count;
        storyboard_item_content_background = flipboard.app.R.id.storyboard_item_content_background;
        storyboard_item_action_bar = flipboard.app.R.id.storyboard_item_action_bar;
        item_video_media = flipboard.app.R.id.item_video_media;
        item_video_title = flipboard.app.R.id.item_video_title;
        item_video_publisher_attribution = flipboard.app.R.id.item_video_publisher_attribution;
        item_video_playback_duration = flipboard.app.R.id.item_video_playback_duration;
        item_video_overflow_menu = flipboard.app.R.id.item_video_overflow_menu;
        url_field = flipboard.app.R.id.url_field;
        toolbar = flipboard.app.R.id.toolbar;
        web_view = flipboard.app.R.id.web_view;
        progress_bar = flipboard.app.R.id.progress_bar;
        post_button = flipboard.app.R.id.post_button;
        bottom_bar = flipboard.app.R.id.bottom_bar;
        message_field = flipboard.app.R.id.message_field;
        avatar_image = flipboard.app.R.id.avatar_image;
        triangle = flipboard.app.R.id.triangle;
        player_container = flipboard.app.R.id.player_container;
    }
}
