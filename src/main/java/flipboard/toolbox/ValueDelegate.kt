/*
 * A read-write Kotlin property delegate whose default is computed lazily.
 */
package flipboard.toolbox

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property computed by [initializer] on its first read, unless a value was set before. */
class ValueDelegate<T>(private val initializer: () -> T) : ReadWriteProperty<Any?, T> {
    /**
     * Kept apart from value so that a null from initializer is also remembered and initializer is
     * not called again on later reads.
     */
    private var initialized = false
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!initialized) {
            value = initializer()
            initialized = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Setting also marks the value initialized, so a value set before the first read means
        // initializer never runs.
        this.value = value
        initialized = true
    }
}
