/*
 * Base Dialog that wraps a view-binding layout in a FrameLayout carrying the white dialog
 * background. In onCreate it sets the window to full width and wrap-content height with a
 * transparent background, so only that framed content is visible. Subclasses call
 * inflateViewBinding during construction to set content, and may turn on bottom gravity and the
 * DialogAnimation window style.
 */
package app.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.compat.setMarginsDimen
import dev.qt.hdl.calltimer.R

abstract class BaseDialog(context: Context) : Dialog(context) {

    private var animated = false
    private var bottomAligned = false

    fun setBottomAligned(value: Boolean) {
        bottomAligned = value
        // Gravity changes only when value is true; passing false just records the flag.
        if (value) {
            window?.attributes?.gravity = Gravity.BOTTOM
        }
    }

    fun setAnimated(value: Boolean) {
        animated = value
        if (!value) return

        val window = window!!
        window.attributes.windowAnimations = R.style.DialogAnimation
    }

    fun makeBackgroundTransparent() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun <T : ViewBinding> inflateViewBinding(
        create: ((LayoutInflater) -> T),
        isMargin: Boolean = true
    ): T {
        val binding = create.invoke(layoutInflater)
        val v = FrameLayout(context)
        setContentView(v)
        // The default margin keeps the framed content inset from the window edges; BottomDialog
        // passes false to drop it.
        if (isMargin) {
            v.setMarginsDimen(R.dimen.size_20)
        }
        v.setBackgroundResource(R.drawable.bg_white_dialog)
        v.addView(binding.root)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a transparent window background, the frame's own background and margins define what
        // the user sees.
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        makeBackgroundTransparent()
    }
}
