/*
 * Single contract: an implementer writes its own values into the bundle it is given.
 */
package ui.kit

import android.os.Bundle

/**
 * A view's state that ViewStateSaver writes into the saved-state bundle.
 */
interface ViewState {
    fun saveTo(bundle: Bundle)
}
