/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/** Told the destination each time the navigator shows another one. */
fun interface OnNavigatedListener {
    fun onDestinationChanged(kClass: KClass<out Fragment>)
}
