// Part of the Google Sign-In stand-in (see GoogleSignIn): the sign-in screen. It takes the first Google
// account in Android's AccountManager, keeps it as the signed-in account and returns it; with no Google
// account on the device it ends as cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "standin.signin.serverClientId";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Account account = accounts[0];
            String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
            // peekAuthToken only reads a token the account manager already holds and never fetches
            // one, so the id token is often null, where the library gets one for the client id.
            String idToken = clientId == null ? null : manager.peekAuthToken(account, "audience:server:client_id:" + clientId);
            setResult(RESULT_OK, GoogleSignInAccount.signIn(this, account.name, idToken));
        }
        finish();
    }
}
