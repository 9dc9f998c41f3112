/*
 * Finds the hosting activity by unwrapping ContextWrappers, so a view inflated with a theme
 * wrapper around the activity still finds it. A context chain with no FlipboardActivity throws.
 */
package flipboard.util

import android.content.ContextWrapper
import android.view.View
import flipboard.activities.FlipboardActivity

/** The FlipboardActivity this view is shown in, found through the context's wrappers. */
val View.activity: FlipboardActivity
    get() {
        var context = context
        while (context is ContextWrapper) {
            if (context is FlipboardActivity) {
                return context
            }
            context = context.baseContext
        }
        throw IllegalStateException("View is not in a FlipboardActivity: $this")
    }
