/*
 * Thin Context helpers that read colors, drawables and raw resource ids by name.
 */
package app.compat

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}

/**
 * The lookup is by name rather than by generated R id.
 */
@SuppressLint("DiscouragedApi")
fun Context.getRawResourceId(nameFile: String): Int {
    // Returns 0 when no raw resource has that name; pass the name without a file extension.
    return resources.getIdentifier(nameFile, "raw", packageName)
}
