/*
 * Supplies an intent callback that sets launched_by_flipboard_activity to false.
 */
package flipboard.gui.actionbar

import android.content.Intent

internal object LaunchFlagSetter {
    fun applyLaunchFlag(it: Intent) {
        it.putExtra("launched_by_flipboard_activity", false)
    }
}
