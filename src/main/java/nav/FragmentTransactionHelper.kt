package nav

import android.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** What one navigation does to the fragments, inside one FragmentTransaction. */
interface FragmentTransactionHelper {
    fun hide(fragment: Fragment)
    fun show(fragment: Fragment)
    fun attach(fragment: Fragment)
    fun add(containerId: Int, fragment: Fragment, tag: String)
    fun commitEntry(entry: BackStackEntry, previous: BackStackEntry?, isFirst: Boolean)
    fun setEntries(leaving: BackStackEntry, newTop: BackStackEntry?)
}

interface TransactionBuilder : FragmentTransactionHelper

class FragmentTransactionBuilder(private val transaction: FragmentTransaction) : TransactionBuilder {
    override fun hide(fragment: Fragment) {
        transaction.hide(fragment)
    }

    override fun show(fragment: Fragment) {
        transaction.show(fragment)
    }

    /** Fragments left behind are only hidden, so attaching one shows it again. */
    override fun attach(fragment: Fragment) {
        transaction.attach(fragment).show(fragment)
    }

    override fun add(containerId: Int, fragment: Fragment, tag: String) {
        transaction.add(containerId, fragment, tag)
    }

    /** A new screen fades in, except the first one. */
    override fun commitEntry(entry: BackStackEntry, previous: BackStackEntry?, isFirst: Boolean) {
        if (!isFirst) transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
    }

    override fun setEntries(leaving: BackStackEntry, newTop: BackStackEntry?) {
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
    }
}
