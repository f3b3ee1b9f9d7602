/*
 * View and window helpers for screens and overlay windows. The three layout-param builders
 * describe full-screen, top and bottom overlay windows, and their positions come from the
 * screen-size helpers in DisplayUtils. The click throttle keeps the last accepted click time in
 * each view's own tag, so every view is throttled on its own. The remaining helpers set
 * visibility, margins, HTML text, picker ranges and tab-pager links, and read styled attributes.
 */
package app.compat

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.NumberPicker
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dev.qt.hdl.calltimer.R

/**
 * Returns null when no owner is found for this view.
 */
fun View.findLifecycleOwner(): LifecycleOwner? = findViewTreeLifecycleOwner()

/**
 * TYPE_APPLICATION_OVERLAY is required for app overlays from API 26; older releases fall back to
 * TYPE_PHONE. The flags wake the screen and show the full-screen window over the lock screen.
 */
fun Context.createCenterLayoutParams(): WindowManager.LayoutParams = WindowManager.LayoutParams(
    WindowManager.LayoutParams.MATCH_PARENT,
    WindowManager.LayoutParams.MATCH_PARENT,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    else WindowManager.LayoutParams.TYPE_PHONE,
    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
    PixelFormat.TRANSLUCENT
).apply {
    // With MATCH_PARENT in both directions the window fills the screen, so CENTER matters only if
    // the window ends up smaller.
    gravity = Gravity.CENTER
}

/**
 * FLAG_NOT_FOCUSABLE leaves key input with the window underneath, so this bar never takes focus.
 */
fun Context.createTopLayoutParams(): WindowManager.LayoutParams = WindowManager.LayoutParams(
    WindowManager.LayoutParams.WRAP_CONTENT,
    WindowManager.LayoutParams.WRAP_CONTENT,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    else
        WindowManager.LayoutParams.TYPE_PHONE,
    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
    PixelFormat.TRANSLUCENT
).apply {
    gravity = Gravity.TOP or Gravity.CENTER
    // Because CENTER is in the gravity, x is an offset from the horizontal centre, and 0 keeps the
    // bar centred.
    x = 0
    // Offset is measured from the top edge because gravity includes TOP.
    y = computeTopOffset()
}

fun Context.createBottomLayoutParams(): WindowManager.LayoutParams = WindowManager.LayoutParams(
    WindowManager.LayoutParams.WRAP_CONTENT,
    WindowManager.LayoutParams.WRAP_CONTENT,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    else WindowManager.LayoutParams.TYPE_PHONE,
    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
    PixelFormat.TRANSLUCENT
).apply {
    // With BOTTOM in the gravity, y is measured up from the bottom edge, so the window sits 50 px
    // above it.
    gravity = Gravity.BOTTOM or Gravity.CENTER
    x = 0
    // Always works out to 50 whatever the height, e.g. 2000 - (2000 - 50) = 50.
    y = this@createBottomLayoutParams.getScreenHeight() - (this@createBottomLayoutParams.getScreenHeight() - 50)
    // The style resource's enter and exit animations play when the window is added and removed.
    windowAnimations = R.style.AnimationBubbles
}

/**
 * Half the screen width plus 70 px, e.g. 1080 wide gives 610.
 */
fun Context.computeTopOffset(): Int = getScreenWidth() / 2 + 70

fun View.makeGone() {
    visibility = View.GONE
}

fun View.setThrottledClickListener(listener: View.OnClickListener?) {
    // Repeat taps within 300 ms of the last handled one are dropped.
    setOnClickListener { dispatchThrottledClick(this, 300, listener, it) }
}

// Ignores clicks that come within the interval (ms) of the last accepted one.
private fun dispatchThrottledClick(clickedView: View, interval: Int, listener: View.OnClickListener?, view: View) {
    // With no stored time the default 0 lets the first click through. The gap must exceed the
    // interval, so a click exactly 300 ms later is ignored.
    val lastClick = clickedView.getTag(R.id.tag_view_click) as? Long ?: 0L
    val currentTimeMillis = System.currentTimeMillis()

    // A missing tag, or a tag that is not a Long, counts as 0, so such a view always accepts its
    // next click.
    if (currentTimeMillis - lastClick > interval) {
        listener?.onClick(view)
        // Only accepted clicks move the stored time, so taps at 1000, 1200 and 1400 ms pass at
        // 1000 and 1400 only.
        clickedView.setTag(R.id.tag_view_click, currentTimeMillis)
    }
}

fun TextView.setHtmlText(text: String) {
    // LEGACY mode separates block elements such as paragraphs with blank lines.
    this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun View.setMarginsDimen(@DimenRes dimen: Int) {
    val px = resources.getDimensionPixelSize(dimen)
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(px, px, px, px)
        // Reassigning the params makes the view lay out again with the new margins.
        layoutParams = this
    }
}

/**
 * attach() keeps the selected tab and the current page in step in both directions.
 */
fun TabLayout.linkTabLayoutWithPager(viewPager2: ViewPager2) {
    // The empty configure block leaves each tab's text and icon unset; the number of tabs follows
    // the pager adapter's item count.
    TabLayoutMediator(this, viewPager2) { _, _ ->
    }.attach()
}

fun <T : View> T.setVisibilityWithAction(
    visible: Boolean = true,
    function: (T) -> Unit = NoOpViewAction
) {
    val visibility = if(visible) View.VISIBLE else View.GONE
    // The action runs before the view is shown and is skipped when hiding.
    if (visible) function(this)
    // Visibility is set last, so the action still sees the view in its previous state.
    this.visibility = visibility
}

fun List<View>.setListVisibility(
    visible: Boolean = true,
    callback: () -> Unit = NoOpAction
) {
    val visibility = if (visible) View.VISIBLE else View.GONE
    forEach { it.visibility = visibility }
    // Unlike setVisibilityWithAction, the callback runs after every view is shown.
    if (visible) callback()
}

/**
 * Both bounds are inclusive, e.g. 0 to 999 gives 1000 choices, and the picker moves its current
 * value into the new range.
 */
fun NumberPicker.setPickerRange0To999() {
    minValue = 0
    maxValue = 999
}

fun NumberPicker.setPickerRange10To300() {
    minValue = 10
    maxValue = 300
}

fun NumberPicker.setPickerRange0To59() {
    minValue = 0
    maxValue = 59
}

fun NumberPicker.setPickerRange1To30() {
    minValue = 1
    maxValue = 30
}

fun Context.withStyledAttributes(
    set: AttributeSet?,
    type: IntArray,
    defStyleAttr: Int,
    function: (TypedArray) -> Unit
) {
    // With no attribute set, function is never called.
    if (set != null) {
        // A defStyleRes of 0 means only the theme attribute defStyleAttr supplies default values.
        val typedArray = obtainStyledAttributes(set, type, defStyleAttr, 0)
        function(typedArray)
        // The array must not be kept past function, since it is recycled here.
        typedArray.recycle()
    }
}
