/*
 * Builds a vertical, scrolling list of video rows for a section and keeps it in step with that
 * section. load registers a listener, renders the cached items, then starts a fetch; each
 * END_UPDATE re-renders the whole list on the main thread. setCurrentItem moves the activated mark
 * without rebuilding, and destroy must follow load to drop the listener from the section.
 */
package flipboard.activities

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import core.toolbox.SectionListener
import flipboard.gui.section.item.VideoItemView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.util.UsageTracker

/**
 * The feed under a playing video: the video items of the more-videos section (else of [section]),
 * one [VideoItemView] each, the playing one marked. A tap plays that item, with [caller] as nav_from.
 */
class SectionFeedView(
    private val context: Context,
    private val section: Section,
    private val moreVideosSection: Section? = null,
    private val caller: String,
    private var currentFeedItem: FeedItem? = null
) {
    /**
     * Items and updates come from this section, while section itself is still what playVideo is
     * told as the first section id.
     */
    private val feedSection = moreVideosSection ?: section
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val root = ScrollView(context).apply { addView(list) }

    private val sectionListener = SectionListener<Section, Section.Message, Any> { _, message, _ ->
        if (message == Section.Message.END_UPDATE) {
            // Posted so that the rebuild runs on the main thread, whatever thread the section
            // notifies from.
            FlipboardManager.getInstance().postOnMainThread { showItems() }
        }
    }

    fun load() {
        feedSection.addObserver(sectionListener)
        showItems()
        SectionFetcher.load(feedSection, false)
    }

    fun getView(): View = root

    fun setCurrentItem(item: FeedItem?) {
        currentFeedItem = item
        for (i in 0 until list.childCount) {
            // The cast holds because showItems adds only VideoItemView children.
            val view = list.getChildAt(i) as VideoItemView
            view.isActivated = view.getItem().id == item?.id
        }
    }

    fun destroy() {
        feedSection.removeObserver(sectionListener)
    }

    private fun showItems() {
        list.removeAllViews()
        for (item in feedSection.items) {
            // Rows without a video or its URL are skipped, so the list can be shorter than the
            // section's items.
            if (!item.isVideo || item.videoUrl == null) {
                continue
            }
            val view = VideoItemView(context)
            view.bind(feedSection, item)
            view.isActivated = item.id == currentFeedItem?.id
            view.setOnClickListener {
                UsageTracker.playVideo(context, section.getSectionId(), moreVideosSection?.getSectionId(),
                    item.idString, item, caller, true, true, null)
            }
            list.addView(view)
        }
    }
}
