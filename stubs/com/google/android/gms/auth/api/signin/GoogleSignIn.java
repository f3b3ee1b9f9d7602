// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served here): the client's sign-in
// screen (internal.SignInHubActivity) takes the first Google account in Android's AccountManager and
// ends as cancelled when the device has none; the signed-in account is kept until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String PREFS = "com.google.android.gms.signin.standin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(GoogleSignInAccount.EXTRA_EMAIL, null);
        // Unlike the library's account, this one carries only the e-mail address: its id and id
        // token are null.
        return email == null ? null : new GoogleSignInAccount(email, null, null);
    }
}
