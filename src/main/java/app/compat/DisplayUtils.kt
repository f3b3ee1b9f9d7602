/*
 * Converts dp to pixels and measures the window area left after the system bars, giving 0 when
 * there is no WindowManager. The remaining helpers deal with null: they run a block only on a
 * present value or put a default in place of null.
 */
package app.compat

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat

/**
 * function runs with the value as its receiver, and only when the value is non-null; nothing is
 * returned either way.
 */
inline fun <T : Any> ifNotNull(any: T?, function: T.() -> Unit) {
    if (any != null) any.function()
}

/**
 * Adding 0.5 rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
 */
fun Context.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density + 0.5).toInt()
}

fun Context.getScreenHeight(): Int {
    // Returns 0 when no WindowManager is available.
    val windowManager = ContextCompat.getSystemService(this, WindowManager::class.java) ?: return 0
    // From API 30 the system bar insets are subtracted; older releases use the deprecated display
    // metrics.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        windowMetrics.bounds.height() - insets.top - insets.bottom
    } else {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.heightPixels
    }
}

/**
 * Mirrors getScreenHeight across the width: from API 30 the left and right system bar insets are
 * subtracted, e.g. a 1080 px window with no side bars gives 1080.
 */
fun Context.getScreenWidth(): Int {
    val windowManager = ContextCompat.getSystemService(this, WindowManager::class.java) ?: return 0
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        windowMetrics.bounds.width() - insets.left - insets.right
    } else {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.widthPixels
    }
}

/**
 * Only null is replaced; an empty string is returned as is.
 */
fun String?.stringOrDefault(def: String = ""): String {
    return this ?: def
}

/**
 * Null becomes def, which is false unless one is given.
 */
fun Boolean?.booleanOrDefault(def: Boolean = false): Boolean {
    return this ?: def
}
