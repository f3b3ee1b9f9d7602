/*
 * Base for fragment navigators that queues FragmentManager transactions and pauses them across
 * state saving. runTransaction queues work, and TransactionQueue runs one transaction at a time,
 * starting the next from the previous one's commit callback. onSaveState stops execution until the
 * owner's next ON_START. The owner's ON_CREATE registers the saved-state provider and restores
 * stateStore from a saved bundle, and ON_DESTROY unregisters it and clears listeners. Subclasses
 * implement navigate, popBackStackWithResult and getCurrentDestination, and call onNavigated to
 * inform listeners.
 */
package android.support.navigation

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.SavedStateRegistry.SavedStateProvider
import nav.BackStackEntry
import nav.FragmentStateManager
import nav.NavOptions
import nav.OnNavigatedListener
import nav.TransactionBuilder
import java.util.ArrayDeque
import kotlin.reflect.KClass

abstract class Navigator(
    protected val fragmentManager: FragmentManager,
    @IdRes protected val container: Int,
    // the fragment manager's host (activity or parent fragment): its lifecycle and saved state
    private val owner: SavedStateRegistryOwner
) {

    private var listeners = arrayListOf<OnNavigatedListener>()
    private val transactions = TransactionQueue()
    protected val stateStore = FragmentStateManager()

    /**
     * Goes false in onSaveState because a FragmentManager commit after state is saved throws;
     * ON_START sets it back and resumes the queue.
     */
    private var canExecute: Boolean = true // saved state cannot execute transaction

    private val savedStateProvider = SavedStateProvider {
        //Save state to component
        return@SavedStateProvider Bundle().also(::onSaveState)
    }

    private val mObserver = object : LifecycleEventObserver {
        private var savedStateRegistry: SavedStateRegistry? = null

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    owner.savedStateRegistry.apply {
                        savedStateRegistry = this
                    }.also(::registerSavedState)
                }
                Lifecycle.Event.ON_START -> {
                    if (!canExecute) {
                        canExecute = true
                        // Only the head runs here; its commit callback pops it and starts whatever
                        // was queued behind it.
                        transactions.executeTop()
                    }
                }
                Lifecycle.Event.ON_DESTROY -> {
                    source.lifecycle.removeObserver(this)
                    savedStateRegistry?.unregisterSavedStateProvider(KEY_NAVIGATOR)

                    listeners.clear()
                    savedStateRegistry = null
                }
                else -> Unit
            }
        }

    }

    init {
        owner.lifecycle.addObserver(mObserver)
    }

    /**
     * TransactionBuilder
     */
    protected fun runTransaction(function: TransactionBuilder.() -> Unit) =
        transactions.push(Transaction(function))

    /**
     * Navigate to fragment
     */
    abstract fun navigate(clazz: KClass<out Fragment>, args: Bundle? = null, options: NavOptions? = null)


    /**
     * Back to backStack
     */
    fun popBackStack(): Boolean = popBackStackWithResult(null)

    abstract fun popBackStackWithResult(result: Bundle?): Boolean

    abstract fun getCurrentDestination(): BackStackEntry?

    fun BackStackEntry.fragment(): Fragment? = fragmentManager.findFragmentByTag(
        id
    )

    /**
     * Throws IllegalStateException through error when no fragment carries the entry's id as its
     * tag.
     */
    fun BackStackEntry.requireFragment(): Fragment = fragment() ?: error("Not found requireFragment $id")


    /**
     * Listen on fragment navigated
     */
    fun addListener(function: OnNavigatedListener) {
        // Duplicates are ignored, so each listener gets one onDestinationChanged per onNavigated
        // call.
        if (listeners.contains(function)) return
        listeners.add(function)
    }

    private fun registerSavedState(registry: SavedStateRegistry) {
        registry.also {
            // Removing first avoids the IllegalArgumentException that registerSavedStateProvider
            // throws for a key already in use, and points the key at this navigator's provider.
            it.unregisterSavedStateProvider(KEY_NAVIGATOR)
            //Always current.
            it.registerSavedStateProvider(KEY_NAVIGATOR, savedStateProvider)

            if (it.isRestored) { //Call need restore state
                // The registry hands out a restored bundle only once per key, so restoring happens
                // at most once; null means nothing was saved under the key.
                val nextState = it.consumeRestoredStateForKey(KEY_NAVIGATOR)
                nextState?.run(::onRestoreState)
            }
        }
    }

    protected open fun onNavigated(kClass: KClass<out Fragment>) = listeners.forEach { it.onDestinationChanged(kClass) }

    @CallSuper
    protected open fun onSaveState(state: Bundle) {
        // Subclasses must call super, or transactions keep committing after state is saved and
        // stateStore is never written.
        canExecute = false
        stateStore.saveState(state)
    }

    protected open fun onRestoreState(saved: Bundle) {
        stateStore.restoreState(saved)
    }

    companion object {
        private const val KEY_NAVIGATOR = "com:support:core:navigation:navigator"
    }


    /**
     * Support nested push transaction
     */
    private inner class TransactionQueue {

        private val stack = ArrayDeque<Transaction>()

        private fun peekTransaction(): Transaction? = if (stack.isEmpty()) null else stack.peekFirst()
        fun isEmpty(): Boolean = stack.isEmpty()

        /**
         * FIFO queue: the head is the transaction in flight. When it commits, onPop removes it and
         * runs the next head, unless state was saved; then ON_START runs it.
         */
        fun push(transaction: Transaction) {
            synchronized(this) {
                // Example: pushing A onto an empty queue runs A at once; pushing B while A is in
                // flight only queues B; A's commit pops A and executes B.
                transaction.setOnPop {
                    stack.pop()
                    //After top
                    if (canExecute) peekTransaction()?.execute()
                }

                //If two transaction continuous add to stack, need judge first to execute
                val shouldExecute = isEmpty() && canExecute
                // The emptiness test is read before adding, since afterwards the queue is never
                // empty and the first push would not run.
                stack.add(transaction)
                if (shouldExecute) {
                    transaction.execute()
                }
            }
        }

        fun executeTop() {
            if (stack.isEmpty()) return
            // Re-runs the head after a pause; without this, a chain stopped by onSaveState would
            // stay stuck.
            stack.first.execute()
        }
    }


    private inner class Transaction(private val function: TransactionBuilder.() -> Unit) {
        private var onPop: (() -> Unit)? = null

        fun execute() {
            fragmentManager.beginTransaction().also {
                TransactionBuilder(it).function()
                // runOnCommit fires once the transaction is committed, and that is what advances
                // the queue; onPop is set only through push.
                it.runOnCommit { onPop?.invoke() }
                it.commit()
            }
        }


        fun setOnPop(onPop: (() -> Unit)?) {
            this.onPop = onPop
        }
    }

}
