/*
 * Supplies the fixed list of navigation menu entries, each an anonymous MenuItem that pairs a
 * numeric id with title, content and icon resource ids.
 */
package app.feature

import android.support.di.Inject
import injection.Scope
import app.view.MenuItem
import dev.qt.hdl.calltimer.R

@Inject(share = Scope.Singleton)
class MenuProvider {

    /**
     * Builds a new two-item list on each call, ordered by id, 1 then 2. Every value is a constant
     * returned from a getter, so the items never change.
     */
    fun getMenuItems(): List<MenuItem> {
        return listOf(
            object : MenuItem {
                override val id: Int
                    get() = 1
                override val titleRes: Int
                    get() = R.string.menu_setting
                override val contentRes: Int
                    get() = R.string.wc_content_setting
                override val iconRes: Int
                    get() = R.drawable.ic_nav_setting_def
            },
            object : MenuItem {
                override val id: Int
                    get() = 2
                override val titleRes: Int
                    get() = R.string.menu_about
                override val contentRes: Int
                    get() = R.string.wc_content_about
                override val iconRes: Int
                    get() = R.drawable.ic_nav_about_def
            }
        )
    }
}
