/*
 * Renders a video feed item as a card with a media preview, stripped title, source and date line,
 * formatted duration and an overflow menu. bind stores the item for getItem, fills each view from
 * the item and section, and reattaches the menu listener so it targets the latest item and
 * section. Null arguments leave the view as it was. getItem throws until bind has stored an item.
 */
package flipboard.gui.section.item

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resid.ResourceColors
import app.resid.drawable.ResourceIds
import app.resid.drawable.ResourceLayouts
import app.util.DarkModeUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.section.ItemMenuLauncher
import flipboard.gui.section.ItemTextFormatter
import flipboard.model.FeedItem
import flipboard.service.Section

class VideoItemView(context: Context) : ConstraintLayout(context), SectionItemView {
    override fun getView(): VideoItemView {
        return this
    }

    override fun getItem(): FeedItem {
        return videoItem
    }

    override fun isFullWidth(): Boolean {
        return false
    }

    private lateinit var videoItem: FeedItem

    /**
     * Inflating with this as root returns this view, so videoItemsLayout is the VideoItemView
     * itself.
     */
    private val videoItemsLayout = LayoutInflater.from(context).inflate(ResourceLayouts.item_video, this)
    private val videoMedia = findViewById<FLMediaViewGroup>(ResourceIds.item_video_media)
    private val videoTitle = findViewById<TextView>(ResourceIds.item_video_title)
    private val publisherAttribution = findViewById<TextView>(ResourceIds.item_video_publisher_attribution)
    private val playbackDuration = findViewById<TextView>(ResourceIds.item_video_playback_duration)
    private val overflowMenu = findViewById<ImageView>(ResourceIds.item_video_overflow_menu)

    override fun bind(section: Section?, item: FeedItem?) {
        if (section != null && item != null) {
            this.videoItem = item

            val image = item.availableImage
            if (image != null) {
                // Only the single available image is passed; an item with none clears the
                // images of an item bound before.
                videoMedia.setImages(listOf(image), null, null)
            } else {
                videoMedia.setImages(emptyList(), null, null)
            }
            DarkModeUtils.setTextOrGone(videoTitle, videoItem.strippedTitle)
            val sourceAndDate = ItemTextFormatter.format(context, section, item, DarkModeUtils.getColor(context, ResourceColors.textSecondary), true, true, true)
            DarkModeUtils.setTextOrGone(publisherAttribution, sourceAndDate)
            val duration = videoItem.duration
            // duration is treated as seconds: 125 becomes "02:05", while 0 or a negative value
            // gives null.
            DarkModeUtils.setTextOrGone(playbackDuration, duration.takeIf { it > 0 }?.let { DateUtils.formatElapsedTime(it.toLong()) })

            // The menu needs a FlipboardActivity; any other context makes the cast throw
            // ClassCastException on click.
            overflowMenu.setOnClickListener {
                ItemMenuLauncher.showItemMenu(
                        context as FlipboardActivity,
                        getView(),
                        item,
                        section,
                        null,
                        null,
                        showCancelButton = true,
                        showViewOnTwitter = true,
                        addToFLStash = false
                )
            }
        }
    }

    /**
     * Edits this view's own layout params as set by its parent; with no params yet, or params that
     * are not margin params, the cast throws.
     */
    override fun setTopMargin(offset: Int): Boolean {
        val layoutParams = videoItemsLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = offset
        return true
    }

    override fun setComponentClickListener(component: Int, onClickListener: View.OnClickListener) {
        // nop
    }
}
