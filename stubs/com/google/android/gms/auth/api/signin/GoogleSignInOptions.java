// Stand-in for Google Sign-In's GoogleSignInOptions (see GoogleSignIn): what the app asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false, false);

    final String serverClientId;
    final String serverAuthCodeClientId;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(String serverClientId, String serverAuthCodeClientId, boolean email, boolean profile) {
        this.serverClientId = serverClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.email = email;
        this.profile = profile;
    }

    public static final class Builder {
        private String serverClientId;
        private String serverAuthCodeClientId;
        private boolean email;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            email = options.email;
            profile = options.profile;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, serverAuthCodeClientId, email, profile);
        }
    }
}
