/*
 * Supplies an InAppUpdater through viewScope's getOrCreate under a fixed key. It is built for the
 * activity itself or, for a fragment, for its host activity; any other implementer raises an
 * error.
 */
package app.core2

import app.ui.base.BaseFragment
import ui.kit.ScopeOwner
import dev.qt.hdl.calltimer.base.BaseActivity

interface UpdateHost : ScopeOwner {
    fun getInAppUpdater(): InAppUpdater {
        return viewScope.getOrCreate("in:app:update") {
            when (this) {
                is BaseFragment -> {
                    InAppUpdater(baseActivity)
                }
                is BaseActivity -> {
                    InAppUpdater(this)
                }
                else -> {
                    error("Not support get permission for ${this.javaClass.name} ")
                }
            }
        }
    }
}
