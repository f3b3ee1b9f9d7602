// Stand-in for Google Sign-In (play-services-auth, not served here): signs in with the first Google
// account in Android's AccountManager and is cancelled when there is none. See signin/GoogleSignIn.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
