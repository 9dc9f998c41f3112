/*
 * Opens a section's item screen by putting the section id into LaunchActivity's intent. Instances
 * come only from the companion factories, built from a Section or from a ValidSectionLink's remote
 * id. navigate lets the caller change the intent before the activity starts.
 */
package flipboard.gui.section

import android.content.Context
import android.content.Intent
import flipboard.activities.LaunchActivity
import flipboard.model.ValidSectionLink
import flipboard.service.Section

/**
 * Opens a section in the screen that lists its items.
 */
class SectionNavigator private constructor(private val sectionId: String) {

    /** Opens the section; [objectSetter] may adjust the launch intent first. */
    fun navigate(context: Context, navFrom: String?, objectSetter: ((Intent) -> Unit)? = null) {
        val intent = LaunchActivity.createIntent(context, navFrom).putExtra("sectionId", sectionId)
        // Runs after sectionId is put, so the setter can add extras or even overwrite that id
        // before the start.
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
