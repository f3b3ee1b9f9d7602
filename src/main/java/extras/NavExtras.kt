package extras

import android.os.Bundle

/** Arguments handed to the screen navigated to. */
interface NavExtras {
    fun toBundle(): Bundle?

    /** No arguments. */
    object Provider : NavExtras {
        override fun toBundle(): Bundle? = null
    }
}
