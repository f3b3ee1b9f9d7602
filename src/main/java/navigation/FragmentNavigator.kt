package navigation

import android.os.Bundle
import android.support.navigation.Navigator
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.reflect.KClass
import nav.BackPressHandler
import nav.BackStackEntry
import nav.FragmentArguments
import nav.NavOptions
import nav.TransactionBuilder

/**
 * Drives fragment navigation over a BackStack: each entry's fragment is added to containerId under
 * entry.tag, and pages are switched by hide/show/attach.
 */
class FragmentNavigator(
    fragmentManager: FragmentManager,
    @IdRes
    containerId: Int,
    owner: SavedStateRegistryOwner,
) : Navigator(fragmentManager, containerId, owner) {
    /**
     * Filter for popping up to popupTo, recording a Transition for every real entry it pops into
     * list.
     */
    class PopUpFilter(
        private val popupTo: KClass<out Fragment>?,
        private val inclusive: Boolean,
        private val list: ArrayList<Transition>,
        private val navigator: FragmentNavigator
    ) : BackStack.Filter {
        /**
         * Placeholders have no fragment to hide, so they get no Transition.
         */
        override fun onPop(entry: BackStackEntry) {
            // 排除虚拟入口
            if (entry.isPlaceholder) return

            val fragment = with(navigator) { entry.requireFragment() }
            list += Transition(entry, fragment)
        }

        override fun isNotTarget(entry: BackStackEntry): Boolean =
            entry.destination != popupTo

        /**
         * Entries other than popupTo are always popped; popupTo itself only when inclusive.
         */
        override fun shouldPop(entry: BackStackEntry) =
            entry.destination != popupTo || inclusive
    }

    // 返回栈
    val backStack = BackStack()

    init {
        // Saved state belongs to real entries only, so removing a placeholder keeps its
        // destination's state.
        backStack.setOnRemove { entry ->
            if (!entry.isPlaceholder) {
                stateStore.remove(entry.destination)
            }
        }
    }

    /**
     * 创建一个新的 [Transition] : CREATE 指令
     *
     * [navOptions] 导航配置，当设置为 [NavOptions.isSingleTop] = true 时：
     * - 如果入口已存在则复用
     * - 否则新建实例
     *
     * @param kClass Fragment 类型
     * @param navOptions 导航配置
     * @return [Transition] 转场资源
     */
    private fun navigateCreate(kClass: KClass<out Fragment>, navOptions: NavOptions?): Transition {
        // With singleTop, the fragment of an existing entry of the same class is reused, in a new
        // entry under that fragment's id.
        var fragment =
            if (navOptions != null && navOptions.isSingleTop) backStack.findEntry(kClass)?.fragment() else null
        val id = stateStore.nextId(fragment)
        val entry = BackStackEntry(kClass, id, navOptions)
        // Registering the tag lets the fragment be found again later by entry.tag.
        stateStore.register(entry.tag, kClass)
        if (fragment == null) {
            fragment = entry.fragment
        }
        return Transition(entry, fragment)
    }

    /**
     *  创建一个 [Transition] : Restore 指令
     *
     *  如果 [Fragment] 实例被 [FragmentManager] 回收，则新建实例并返回
     *
     * @param kClass Fragment 类型
     * @param navOptions 导航配置
     * @return [Transition] 转场资源
     */
    private fun navigateRestore(kClass: KClass<out Fragment>, navOptions: NavOptions): Transition {
        val id = stateStore.nextIdFor(kClass)
        val entry = BackStackEntry(kClass, id, navOptions).also {
            stateStore.register(it.tag, kClass)
        }
        // A fragment still held by the FragmentManager under this tag is reused; otherwise a new
        // instance is made.
        val fragment = entry.fragment() ?: entry.fragment
        return Transition(entry, fragment)
    }

    /**
     * 根据 [navOptions] 配置执行 popUp 返回指定入口，
     *
     * 并返回被移除的入口并生成对应的 [Transition] 资源
     *
     * @param navOptions 导航配置
     * @return [Transition] 转场列表
     */
    private fun getPopUpEntries(navOptions: NavOptions?): List<Transition> {
        // Without popUpTo nothing is popped and no fragment is hidden.
        if (navOptions == null || navOptions.popUpTo == null) return emptyList()

        // 收集弹出的入口的资源
        return collectPopUpEntries(navOptions.popUpTo, navOptions.popUpInclusive)
    }

    /**
     * 收集弹出的入口的资源
     *
     * @param popupTo 弹出到指定入口
     * @param inclusive 是否包含指定入口
     *
     * @return 弹出的入口列表
     */
    private fun collectPopUpEntries(
        popupTo: KClass<out Fragment>,
        inclusive: Boolean
    ): List<Transition> {
        // Transitions whose entry id is still in the stack after the pop are dropped, so a
        // fragment still in use is not hidden.
        return ArrayList<Transition>()
            .also {
                backStack.popUpWith(PopUpFilter(popupTo, inclusive, it, this))
            }
            .filter { !backStack.contains(it.entry.id) } // 如果弹出的入口已经存在则过滤掉
    }

    /**
     * 应用 [FragmentTransactionHelper] 事务
     *
     * - [fragment] : 目标入口 fragment
     * - [currentFragment] : 当前入口 fragment
     * - [popUpEntries] : 被 pop 弹出的入口列表
     *
     *
     * 1. 检测当前入口是否在 [popUpEntries] 中：
     *
     *      - true : 无需对当前入口进行处理
     *
     *      - false : 显示当前入口
     *
     * 2. 循环遍历 [popUpEntries]，隐藏除目标入口外的入口
     */
    private fun applyTransaction(
        transaction: TransactionBuilder,
        fragment: Fragment,
        currentFragment: Fragment?,
        popUpEntries: List<Transition>
    ) {
        // Popped fragments are hidden, except the one being navigated to. The current fragment is
        // shown unless it was popped itself.
        var inPopUp = false
        popUpEntries.forEach { transition ->
            if (transition.fragment != fragment) {
                transaction.hide(transition.fragment)
            }

            if (transition.fragment == currentFragment) {
                inPopUp = true
            }
        }
        if (!inPopUp && currentFragment != null) {
            transaction.show(currentFragment)
        }
    }

    /**
     * 解析导航目标：复用栈顶入口、复用已存在入口、恢复或新建入口
     */
    private fun resolveDestination(
        kClass: KClass<out Fragment>,
        navOptions: NavOptions?
    ): Transition {
        val currentEntry = backStack.peek()
        val fixTop = navOptions != null && navOptions.isSingleTop
        val restore = navOptions != null && navOptions.isRestore

        // Navigating to the class already on top reuses it (third Transition field true), with
        // singleTop, or with restore when the top is a placeholder.
        if (currentEntry != null &&
            kClass == currentEntry.destination &&
            (fixTop || (restore && currentEntry.isPlaceholder))
        ) {
            return Transition(currentEntry, currentEntry.requireFragment(), true)
        }

        // With singleTop, an entry of this class lower in the stack is reused and pushed again as
        // the new top.
        if (fixTop) {
            backStack.findEntry(kClass)?.let { entry ->
                return Transition(entry, entry.requireFragment())
            }
        }

        return if (restore) {
            // restore is only true when navOptions is non-null.
            navigateRestore(kClass, navOptions!!)
        } else {
            navigateCreate(kClass, navOptions)
        }
    }

    /**
     * The page left by a navigation is detached (its view goes, the fragment stays), unless the
     * new entry shares its fragment.
     */
    private fun TransactionBuilder.detachPrevious(entry: BackStackEntry, previous: BackStackEntry?, isFirst: Boolean) {
        if (isFirst || previous == null || previous.id == entry.id) return
        previous.fragment()?.let(::detach)
    }

    /** The page left by a pop is detached, unless the new top shares its fragment. */
    private fun TransactionBuilder.detachPrevious(previous: BackStackEntry, newTop: BackStackEntry?) {
        if (previous.id == newTop?.id) return
        previous.fragment()?.let(::detach)
    }

    override fun getCurrentDestination(): BackStackEntry? = backStack.peek()

    override fun navigate(kClass: KClass<out Fragment>, args: Bundle?, navOptions: NavOptions?) {
        runTransaction(
            {
                val (entry, fragment, reuse) = resolveDestination(kClass, navOptions)
                // Arguments are set before the reuse check, so a reused top fragment still gets
                // the new args.
                FragmentArguments.put(fragment, args)
                if (reuse) return@runTransaction

                // previous is read before the push, so it is the entry being left.
                val previous = backStack.peek()
                detachPrevious(entry, previous, backStack.isEmpty)
                val current = previous?.requireFragment()
                // Pop-up entries are collected after detachPrevious but before the push, so the new
                // entry is never popped by its own popUpTo.
                applyTransaction(this, fragment, current, getPopUpEntries(navOptions))
                // A fragment that is already added was detached earlier and only needs
                // re-attaching; adding it again under the tag would duplicate it.
                if (fragment.isAdded || fragment.isDetached) attach(fragment)
                else add(container, fragment, entry.tag)

                backStack.push(entry)

                onNavigated(kClass)
            }
        )
    }

    override fun popBackStackWithResult(result: Bundle?): Boolean {
        // false lets the caller handle the back press itself, here and when only one entry
        // remains.
        if (backStack.isEmpty) return false

        val entry = backStack.peek()!!
        val current = entry.requireFragment()

        // 判断自己是否处理了返回事件
        if (current is BackPressHandler && current.handleBackPress()) return true

        // 判断是否在返回栈顶部，且当前仅剩一个入口
        if (backStack.size == 1) return false

        // 执行 pop 返回到之前的入口
        val previous = backStack.previousEntry() ?: return false
        // Read after previousEntry(), so it reflects any change that call made to the stack.
        val newTop = backStack.peek()

        runTransaction {
            detachPrevious(previous, newTop)
            // The leaving fragment (detached by detachPrevious) stays shown, to be found again, when the
            // previous entry is a placeholder or still in the stack; otherwise it is hidden.
            if (previous.isPlaceholder || backStack.contains(previous.id)) {
                show(current)
            } else {
                hide(current)  // 隐藏当前入口
            }

            newTop?.let { top ->
                val fr = top.requireFragment()
                attach(fr)
                // The result is delivered after attach, to the fragment now on top.
                FragmentArguments.put(fr, result)
                onNavigated(fr::class)
            }
        }
        // true only when an entry is on top after the pop.
        return newTop != null
    }

    override fun onSaveState(state: Bundle) {
        super.onSaveState(state)
        backStack.saveState(state)
    }

    override fun onRestoreState(state: Bundle) {
        super.onRestoreState(state)
        backStack.restoreState(state)
    }
}
