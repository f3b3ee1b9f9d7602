/*
 * Dialog base that starts bottom-aligned and animated, and inflates its content without the
 * default margin.
 */
package app.ui.base

import android.content.Context
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

abstract class BottomDialog(context: Context) : BaseDialog(context) {

    init {
        setAnimated(true)
        setBottomAligned(true)
    }

    fun <T : ViewBinding> inflateContent(
        create: (LayoutInflater) -> T
    ): T = inflateViewBinding(create, false)
}
