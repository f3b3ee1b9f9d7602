/*
 * Base for sign-in flows. Callers register callbacks through chainable setters and then call
 * start, which signals loading, keeps the context and leaves the actual launch to launchSignIn.
 * Subclasses read the context and callbacks through protected getters when they report a result.
 */
package googlesignin

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.ui.base.BaseFragment

abstract class SignInTask {
    private var onSuccess: ((SignInUser) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null
    private var onLoading: ((Boolean) -> Unit)? = null
    private var context: Context? = null
    open fun start(fragment: BaseFragment, rsLauncher: ActivityResultLauncher<Intent>) {
        onLoading?.invoke(true)
        // Keeping the application context, not the fragment's, avoids holding on to its Activity.
        context = fragment.requireContext().applicationContext
        launchSignIn(fragment, rsLauncher)
    }

    fun setOnError(func: (Throwable) -> Unit): SignInTask {
        onError = func
        return this
    }

    fun setOnSuccess(func: (SignInUser) -> Unit): SignInTask {
        onSuccess = func
        return this
    }

    abstract fun launchSignIn(fragment: BaseFragment, rsLauncher: ActivityResultLauncher<Intent>)

    protected fun getContext() = context

    protected fun getOnError() = onError

    protected fun getOnLoading() = onLoading

    protected fun getOnSuccess() = onSuccess

}
