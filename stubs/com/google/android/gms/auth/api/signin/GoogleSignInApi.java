// Stand-in for Google Sign-In's GoogleSignInApi (see GoogleSignIn): reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** Null when the intent carries no sign-in result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInAccount.EXTRA_EMAIL)) return null;
        return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
    }
}
