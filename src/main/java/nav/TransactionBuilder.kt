/*
 * Forwards each call to the wrapped transaction, which only queues the operation; whoever owns the
 * transaction commits it.
 */
package nav

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** The operations the navigator puts in one fragment transaction. */
class TransactionBuilder(private val transaction: FragmentTransaction) {
    fun add(@IdRes container: Int, fragment: Fragment, tag: String) {
        transaction.add(container, fragment, tag)
    }

    fun attach(fragment: Fragment) {
        transaction.attach(fragment)
    }

    /**
     * Detach destroys the fragment's view but keeps the fragment, whereas hide keeps the view and
     * only makes it invisible.
     */
    fun detach(fragment: Fragment) {
        transaction.detach(fragment)
    }

    fun show(fragment: Fragment) {
        transaction.show(fragment)
    }

    fun hide(fragment: Fragment) {
        transaction.hide(fragment)
    }
}
