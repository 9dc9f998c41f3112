/*
 * Kotlin shortcuts on Context and Drawable for reading theme booleans, loading colors and
 * drawables, and tinting.
 */
package flipboard.toolbox

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The boolean value of a theme attribute, or [default] when the theme does not set it. */
fun Context.getBooleanAttr(@AttrRes attr: Int, default: Boolean): Boolean {
    val value = TypedValue()
    // References are resolved first. An unset attribute, or a value of any type other than
    // boolean, yields default.
    return if (theme.resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) value.data != 0 else default
}

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * The !! throws a NullPointerException when ContextCompat finds no drawable.
 */
fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

/** Tints this drawable in place with a solid color. */
fun Drawable.tint(color: Int) {
    // SRC_IN keeps the drawable's alpha shape and paints every visible pixel in color.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}
