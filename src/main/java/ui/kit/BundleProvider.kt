/*
 * Gives a way to get a saved Bundle back, or null if there is none.
 */
package ui.kit

import android.os.Bundle

interface BundleProvider {
    fun consumeState(): Bundle?
}
