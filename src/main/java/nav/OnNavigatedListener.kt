package nav

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

fun interface OnNavigatedListener {
    fun onDestinationChanged(kClass: KClass<out Fragment>)
}
