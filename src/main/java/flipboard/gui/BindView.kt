/*
 * Returns a property delegate that finds the view by id on first read and caches it in the
 * delegate.
 */
package flipboard.gui

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view of the activity's content, looked up by id on first use (after setContentView) and kept.
 * A missing view throws.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = object : ReadOnlyProperty<Activity, V> {
    private var view: V? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): V {
        // A null lookup is not cached, so a read before setContentView throws but a later read can
        // still succeed.
        return view ?: thisRef.findViewById<V>(id)?.also { view = it }
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
    }
}
