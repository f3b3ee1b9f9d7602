/*
 * Runs Google sign-in for a fragment through the SignInTask callbacks. start keeps the application
 * context and calls launchSignIn, which builds a GoogleSignInClient and hands its sign-in intent
 * to the caller's result launcher. The caller passes the returned ActivityResult to handleResult,
 * which turns a non-cancelled result into a GoogleUser for the success callback, sends exceptions
 * to the error callback and always clears loading.
 */
package googlesignin

import android.app.Activity
import android.content.Intent
import android.support.di.Inject
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.ui.base.BaseFragment
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import injection.Scope
import java.lang.ref.WeakReference

@Inject(share = Scope.Singleton)
class GoogleSignInHelper : SignInTask() {
    var client: GoogleSignInClient? = null
    var host: WeakReference<Any?>? = null
    override fun launchSignIn(
        fragment: BaseFragment,
        rsLauncher: ActivityResultLauncher<Intent>
    ) {
        configureClient(fragment)
        // Not null here, because configureClient returns early only for a host it has already
        // built a client for.
        val intent = client!!.signInIntent
        rsLauncher.launch(intent)
    }

    fun configureClient(host: Any?) {
        // The client is rebuilt only when the host object changes, compared by identity; the
        // host is held weakly, so a destroyed fragment can be freed.
        if (host === this.host?.get()) {
            return
        }
        this.host = WeakReference(host)
        val googleSignOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestProfile()
            .build()
        // getContext() is set only by start, so this call needs start to have run first.
        client = GoogleSignIn.getClient(getContext()!!, googleSignOptions)
    }

    /**
     * Reports false until start has stored a context.
     */
    fun isSignedIn() = if (getContext() != null) {
        GoogleSignIn.getLastSignedInAccount(getContext()!!) != null
    } else false

    fun handleResult(act: ActivityResult) {
        try {
            // Any code other than cancelled is parsed, but a result with no account produces no
            // success call.
            if (act.resultCode != Activity.RESULT_CANCELED) {
                // A result without an intent throws here, and the catch block reports it to the
                // error callback.
                val signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(act.data!!)
                val account = signInResult?.signInAccount
                if (getOnSuccess() != null && account != null) {
                    getOnSuccess()?.invoke(GoogleUser(account))
                }
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            getOnError()?.invoke(throwable)
        } finally {
            // This runs on every path, including cancellation, so the loading state set by start
            // is always cleared.
            getOnLoading()?.invoke(false)
        }
    }

    fun signOut() {
        client?.signOut()
    }

}
