package flipboard.gui.section

import android.content.Context
import android.content.Intent
import flipboard.activities.JsonExplorerActivity
import flipboard.model.ValidSectionLink
import flipboard.service.Section

/**
 * Opens a section in the screen that lists its items.
 */
class SectionNavigator private constructor(private val sectionId: String) {

    /** Opens the section; [objectSetter] may adjust the launch intent first. */
    fun navigate(context: Context, navFrom: String?, objectSetter: ((Intent) -> Unit)? = null) {
        val intent = Intent(context, JsonExplorerActivity::class.java)
                .putExtra("sectionId", sectionId)
                .putExtra("displayType", JsonExplorerActivity.DisplayType.SECTION)
                .putExtra("flipboard_nav_from", navFrom)
        objectSetter?.invoke(intent)
        context.startActivity(intent)
    }

    /** Opens the section. */
    fun open(context: Context, navFrom: String) = navigate(context, navFrom)

    companion object {
        @JvmStatic
        fun forSection(section: Section): SectionNavigator = SectionNavigator(section.sectionId)

        @JvmStatic
        fun create(link: ValidSectionLink): SectionNavigator = SectionNavigator(link.remoteid)
    }
}
