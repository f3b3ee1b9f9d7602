package nav

import android.os.Bundle
import androidx.fragment.app.Fragment

object FragmentArguments {
    /** Adds [args] to the fragment's arguments, also when it is already added. */
    fun put(fragment: Fragment, args: Bundle?) {
        if (args == null) return
        val current = fragment.arguments
        if (current != null) current.putAll(args) else fragment.arguments = Bundle(args)
    }
}

object FragmentState {
    /** The result of the screen that was popped, given to the one shown again. */
    fun restore(fragment: Fragment, result: Bundle?) = FragmentArguments.put(fragment, result)
}
