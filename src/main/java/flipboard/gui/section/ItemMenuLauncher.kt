/*
 * Builds AlertDialog menus for an item and sends "show less" to the server. showItemMenu keeps
 * labels and actions in parallel lists, so the tapped index picks its action. Its show less entry
 * opens showLessItem, which asks for confirmation and then calls sendShowLess with the item
 * reason. openTuningOptions offers that same reason, plus the source reason when the item's author
 * or topic link has a title. sendShowLess sends the request through the flap client and shows a
 * toast once it is done.
 */
package flipboard.gui.section

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.FlipboardNavigator
import flipboard.util.SaveUtil

/**
 * The item's menus: its overflow menu, show less and the tuning options.
 */
object ItemMenuLauncher {
    /**
     * These reasons are sent to the server to say whether less of the item or less of its source
     * is wanted.
     */
    private const val REASON_ITEM = "item"
    private const val REASON_SOURCE = "source"

    /** "Show less from <author or topic>", or "Show less like this" when the item names neither. */
    fun buildShowLessTitle(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String): CharSequence {
        val source = sourceTitle(item)
        // For an author link titled "X", the show_less_from_format string is filled with "X". With
        // no source title, the plain show_less string is used.
        return if (source != null) activity.getString(R.string.show_less_from_format, source) else activity.getString(R.string.show_less)
    }

    /** The title of the item's author, else of its topic: the source that show less may name. */
    private fun sourceTitle(item: FeedItem): String? = (item.authorSectionLink ?: item.topicSectionLink)?.title

    /** Asks, under [title], whether to see less of this item, and tells the server. */
    fun showLessItem(activity: FlipboardActivity, item: FeedItem, section: Section, title: CharSequence, navFrom: String) {
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(R.string.show_less) { _, _ -> sendShowLess(activity, item, section, REASON_ITEM) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /** The ways to tune the feed around this item: less like it, or less from its source. */
    fun openTuningOptions(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String) {
        // Less from the source is offered only when the item names one.
        val source = sourceTitle(item)
        // With a source, reasons is [item, source] and titles is [show_less, the source title].
        // Without one, each list has one element, so which always indexes the matching reason.
        val reasons = listOfNotNull(REASON_ITEM, source?.let { REASON_SOURCE })
        val titles = listOfNotNull(activity.getString(R.string.show_less), source?.let { buildShowLessTitle(activity, item, section, navFrom) }).toTypedArray()
        AlertDialog.Builder(activity)
                .setTitle(R.string.tuning)
                .setItems(titles) { _, which -> sendShowLess(activity, item, section, reasons[which]) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * The item's overflow menu: share, save, view on web, show less, and view on Twitter for a
     * Twitter item when [showViewOnTwitter] is set. [title] heads the menu (the item's title when
     * null).
     */
    fun showItemMenu(activity: FlipboardActivity, anchor: View, item: FeedItem, section: Section, navFrom: String?, title: CharSequence?,
                     showCancelButton: Boolean, showViewOnTwitter: Boolean, addToFLStash: Boolean) {
        // A null navFrom becomes "item_menu" for every action in this menu.
        val from = navFrom ?: "item_menu"
        val labels = ArrayList<CharSequence>()
        val actions = ArrayList<() -> Unit>()
        // Every entry goes through this helper, which keeps labels and actions the same length and
        // in the same order.
        fun add(label: Int, action: () -> Unit) {
            labels.add(activity.getString(label))
            actions.add(action)
        }
        add(R.string.share) { FlipboardNavigator.shareItem(activity, section, item, from) }
        add(R.string.p8) { SaveUtil.save(activity, item, section) }
        if (FlipboardNavigator.getLink(item) != null) {
            // The web entry is added only when the item has a link. The label changes only when
            // the flag is set and item.service is "twitter"; either way the action is viewOnWeb.
            val label = if (showViewOnTwitter && item.service == "twitter") R.string.view_on_twitter else R.string.view_on_web
            add(label) { FlipboardNavigator.viewOnWeb(activity, item) }
        }
        add(R.string.show_less) { showLessItem(activity, item, section, buildShowLessTitle(activity, item, section, from), from) }
        val builder = AlertDialog.Builder(activity)
                .setTitle(title ?: item.title)
                .setItems(labels.toTypedArray()) { _, which -> actions[which]() }
        // The cancel button is added only when showCancelButton is set; otherwise the menu has no
        // negative button.
        if (showCancelButton) {
            builder.setNegativeButton(R.string.cancel, null)
        }
        builder.show()
    }

    private fun sendShowLess(activity: FlipboardActivity, item: FeedItem, section: Section, reason: String) {
        // The toast runs from the callback that whenDone is given for the showLess call.
        FlipboardNavigator.whenDone(activity, FlipboardManager.instance.flapClient.showLess(section.sectionId, item, reason), {
            Toast.makeText(activity, R.string.show_less_done, Toast.LENGTH_SHORT).show()
        }, null)
    }
}
