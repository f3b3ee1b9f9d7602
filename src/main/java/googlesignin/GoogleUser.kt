/*
 * Copies a GoogleSignInAccount, which may be null, into the SignInUser fields passed to the
 * sign-in success callback.
 */
package googlesignin

import app.compat.joinPairOrUnknown
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleUser(
    account: GoogleSignInAccount?
) : SignInUser() {
     override val name = (account?.givenName to account?.familyName).joinPairOrUnknown()
     /**
      * toString on a null String gives "null", so a missing email, id or token becomes that text,
      * while a missing avatar becomes "".
      */
     override val email: String = account?.email.toString()
     override val id: String = account?.id.toString()
     override val token: String = account?.idToken.toString()
     override val avatar = account?.photoUrl?.toString() ?: ""

    override fun toString(): String {
        return "GoogleUser(mAvatar=$avatar, id='$id', email='$email', name='$name', token='$token')"
    }
}
