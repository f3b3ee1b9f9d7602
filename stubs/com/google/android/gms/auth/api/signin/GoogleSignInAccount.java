// Stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn): what the device's account gives,
// its e-mail address (the account name) and the id token the account manager holds for the server
// client id, if any. Names and photo are not known to Android's AccountManager, so they are null.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    static final String EXTRA_EMAIL = "standin.signin.email";
    static final String EXTRA_ID_TOKEN = "standin.signin.idToken";

    private final String email;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email, String id, String idToken) {
        this.email = email;
        this.id = id;
        this.idToken = idToken;
    }

    /** Keeps the account as the signed-in one and gives the sign-in screen's result for it. */
    public static Intent signIn(Context context, String email, String idToken) {
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_EMAIL, email).apply();
        return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), null, data.getStringExtra(EXTRA_ID_TOKEN));
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null in this stub, since every caller passes a null id; the library gives the
     * account's Google id.
     */
    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
