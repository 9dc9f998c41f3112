/*
 * Builds a plain-text send intent aimed at the Messenger package. The same intent checks whether
 * Messenger can receive a share and, with an item's link, starts the share.
 */
package flipboard.service

import android.content.Intent
import flipboard.model.FeedItem

/**
 * Shares through the Messenger app when it is installed.
 */
object FacebookMessengerProxy {
    private const val MESSENGER_PACKAGE = "com.facebook.orca"

    /**
     * Shared by the check and the share, so both target the same package and MIME type.
     */
    private fun shareIntent(text: String?) = Intent(Intent.ACTION_SEND)
            .setPackage(MESSENGER_PACKAGE)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)

    /** True when Messenger can take a shared link. */
    val isMessengerEnabled: Boolean
        get() = shareIntent(null).resolveActivity(FlipboardManager.instance.appContext.packageManager) != null

    /** Sends the item's link to Messenger. */
    fun shareItem(section: Section, item: FeedItem) {
        // With no urls or an empty list, falls back to sourceURL, which may itself be null.
        val link = item.urls?.firstOrNull() ?: item.sourceURL
        // NEW_TASK is needed because the application context, not an activity, starts the
        // activity.
        FlipboardManager.instance.appContext.startActivity(shareIntent(link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
